/*
 * Filled from JSON by its setters. list stays null when the reply has none, which BaseAdapter's
 * refresh and loadMore both accept, and hasNextPage then reads false.
 */
package com.dranero.yyjj.base;

import java.util.List;

/**
 * One page of a paged list: {list, hasNextPage}.
 */
public class PageResponse<T> {

    private List<T> list;
    private boolean hasNextPage;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
