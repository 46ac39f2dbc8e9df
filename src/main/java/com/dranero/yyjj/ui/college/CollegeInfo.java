/*
 * Carries one page of feed posts and a flag for whether more pages follow; the list stays null
 * when the data leaves it out, since no default is set.
 */
package com.dranero.yyjj.ui.college;

import java.util.List;

/**
 * One page of the college feed.
 */
public class CollegeInfo {

    public boolean hasNextPage;
    private List<CollegeVo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<CollegeVo> getList() {
        return list;
    }

    public void setList(List<CollegeVo> list) {
        this.list = list;
    }
}
