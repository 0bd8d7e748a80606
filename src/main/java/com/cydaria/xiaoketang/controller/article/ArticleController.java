/*
 * Loads paged article lists for a category and hands the results to the listener, keeping the base
 * paginator in step with each response.
 */
package com.cydaria.xiaoketang.controller.article;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BasePaginatorController;
import com.cydaria.xiaoketang.controller.page.Paginator;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

public class ArticleController extends BasePaginatorController {

	private static final String ARTICLE_LIST = "article_list";

	private Context context;

	public ArticleController(Context context) {
		this.context = context;
	}

	public ArticleController(Context context, CompleteListener listener) {
		this.context = context;
		this.completeListener = listener;
	}

	public void queryList(String category, boolean loadMore) {
		if (loadMore && isLoadingMore) {
			return;
		}

		StringBuffer parameters = new StringBuffer(getPaginatorParameters(loadMore));
		// The category is always appended; a null category is concatenated as the text null.
		parameters.append("&category=" + category);

		CommonRequest request = getRequest(ARTICLE_LIST, parameters.toString());
		request.addControllerVariable("loadMore", loadMore);
		CommonResult result = new CommonResult();
		sendRequest(request, "https://api.service.example/article/list", result);

		// Marks a load-more as in flight, so a second load-more call returns early until the flag
		// is cleared.
		if (loadMore) {
			isLoadingMore = true;
		}
	}

	@Override
	public void onComplete(CommonResult result, String action) { 
		// With no listener set, the response is dropped entirely and the paginator is not updated
		// either.
		if (ARTICLE_LIST.equals(action)) {
			if (completeListener != null) {
				Paginator paginator = result.getRet("paginator", Paginator.class);
				this.setPaginator(paginator);
				completeListener.onComplete(result, action);
			}
		}
	}

	@Override
	protected Context getContext() {
		return context;
	}
}
