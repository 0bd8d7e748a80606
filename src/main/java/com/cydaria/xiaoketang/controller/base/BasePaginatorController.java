/*
 * Adds page tracking to BaseController. A subclass stores the server's last Paginator with
 * setPaginator, builds page parameters with getPaginatorParameters and checks hasMoreData before
 * loading more. Locking is tied to isLoadingMore, and complete() unlocks only for results marked
 * as load-more.
 */
package com.cydaria.xiaoketang.controller.base;

import com.cydaria.xiaoketang.controller.page.Paginator;
import com.cydaria.xiaoketang.core.http.model.CommonResult;

/**
 * A controller of paged lists. It keeps the last page the server answered and asks for the first
 * page or the next one.
 */
public abstract class BasePaginatorController extends BaseController {

    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Set by a controller while a load-more request is out; cleared when the answer or error of a
     * load-more request arrives. A first-page answer or error meanwhile leaves it set.
     */
    protected boolean isLoadingMore;

    private Paginator paginator;

    /**
     * "pageNo=N&pageSize=M": page 1 for a fresh query, the page after the last answered one for a
     * load-more.
     */
    protected String getPaginatorParameters(boolean loadMore) {
        // For example, after an answer with pageNo 3 and pageSize 20, a load-more asks for
        // pageNo=4&pageSize=20 and a fresh query for pageNo=1&pageSize=20. With no paginator yet,
        // both ask for pageNo=1&pageSize=10.
        int pageNo = 1;
        int pageSize = DEFAULT_PAGE_SIZE;
        if (paginator != null) {
            // A null or non-positive page size from the server falls back to 10.
            if (paginator.getPageSize() != null && paginator.getPageSize() > 0) {
                pageSize = paginator.getPageSize();
            }
            if (loadMore && paginator.getPageNo() != null) {
                pageNo = paginator.getPageNo() + 1;
            }
        }
        return "pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    public void setPaginator(Paginator paginator) {
        this.paginator = paginator;
    }

    /**
     * True while the pages answered so far hold fewer rows than the total count.
     */
    public boolean hasMoreData() {
        if (paginator == null || paginator.getPageNo() == null || paginator.getPageSize() == null
                || paginator.getTotalCount() == null) {
            return false;
        }
        // The product is widened to long so a large page number times page size cannot overflow.
        // For example, page 2 of size 10 with 25 in total gives 20 < 25, so there is more to load,
        // while page 3 gives 30 and there is nothing more.
        return (long) paginator.getPageNo() * paginator.getPageSize() < paginator.getTotalCount();
    }

    /**
     * Only the answer or error of a request whose "loadMore" controller variable is true unlocks.
     */
    @Override
    public void complete(CommonResult result, String action) {
        if (result.getBooleanControllerVariable("loadMore", false)) {
            super.complete(result, action);
        } else if (result.success()) {
            onComplete(result, action);
        } else {
            onError(result, action);
        }
    }

    @Override
    public boolean lockRequest() {
        return isLoadingMore;
    }

    @Override
    public void unlockRequest() {
        isLoadingMore = false;
    }
}
