package com.dranero.yyjj.ui.yone.vo;

import java.util.List;

/**
 * A page of the online college list and whether a next page exists. The home screen always asks
 * for the same page.
 */
public class ResHomeVo {
    public static int collegePageNum = 1;
    public static int collegePageSize = 20;

    private List<HomeVo> list;
    private boolean hasNextPage;

    public List<HomeVo> getList() {
        return list;
    }

    public void setList(List<HomeVo> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
