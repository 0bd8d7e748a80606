/*
 * Builds paged requests for the home feed and hands the paginator from each reply back to the base
 * paginator before telling a listener. queryHome builds its query from the base class's paging
 * state plus an optional category, sets isLoadingMore for a load-more, and sends a GET tagged
 * INDEX. onComplete picks out the reply by comparing its method with that same tag.
 */
package com.cydaria.xiaoketang.controller.index;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BasePaginatorController;
import com.cydaria.xiaoketang.controller.page.Paginator;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

public class IndexController extends BasePaginatorController {
    public static final String INDEX = "index";
    private Context context;
    private String tempToken;

    public IndexController(Context context) {
        this.context = context;
    }

    public IndexController(Context context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    /**
     * A refresh (loadMore false) is always sent. A load-more is dropped while isLoadingMore is
     * already set. With category 3, the query is the paginator parameters followed by &category=3.
     */
    public void queryHome(boolean loadMore, Integer category) {
        if ( !loadMore || ! isLoadingMore) {
            String params = getPaginatorParameters(loadMore);
            if (category != null) {
                params += ("&category=" + category);
            }
            CommonRequest request = getRequest(INDEX, params);
            request.addControllerVariable("loadMore", loadMore);
            sendRequest(request, "https://api.sample.example/i/index/home", new CommonResult());
            if (loadMore) {
                isLoadingMore = true;
            }
        }
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        if (INDEX.equals(method) ) {
            // The paginator is replaced only when a listener is set. Without a listener the reply
            // is ignored.
            if (completeListener != null) {
                Paginator paginator = result.getRet("paginator",
                        Paginator.class);
                setPaginator(paginator);
                completeListener.onComplete(result, method);
            }
        }
    }

    @Override
    protected Context getContext() {
        return this.context;
    }
    
    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
