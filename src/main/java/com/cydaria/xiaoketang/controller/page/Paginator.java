/*
 * Read-only paging data of an answer: the three Integer fields have no setters, so they are filled
 * reflectively, and any of them may be null.
 */
package com.cydaria.xiaoketang.controller.page;

/**
 * The page an answer holds (ret.paginator): its number (from 1), its size and the total count.
 */
public class Paginator {

    private Integer pageNo;
    private Integer pageSize;
    private Integer totalCount;

    public Integer getPageNo() {
        return pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
