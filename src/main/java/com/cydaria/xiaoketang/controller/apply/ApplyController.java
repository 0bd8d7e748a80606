/*
 * Sends apply-related requests (commit, lucky list, promotion ad and paged list) through the base
 * controller. Each request is tagged with an action name that onComplete receives back. The list
 * action also updates the shared paginator before every result is forwarded to the optional
 * listener.
 */
package com.cydaria.xiaoketang.controller.apply;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BasePaginatorController;
import com.cydaria.xiaoketang.controller.page.Paginator;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

public class ApplyController extends BasePaginatorController {

	private Context context;
	/**
	 * Action tags are passed to getRequest and come back in onComplete; only LIST gets special
	 * handling there.
	 */
	private static final String LIST = "list"; 
	public static final String COMMIT = "commit";
	public static final String LUCK_LIST = "luckList";
	public static final String PROMOTIONAD = "promotionAd";
	public ApplyController(Context context) {
		this.context = context;
	}

	public ApplyController(Context context, CompleteListener listener) {
		this.context = context;
		this.completeListener = listener;
	}

	public void commit(Integer serviceType, Long productId) {
		StringBuffer parameters = new StringBuffer();
		// serviceType is sent as the status parameter; a null value is appended as the text null.
		parameters.append("&status=" + serviceType);
		parameters.append("&productId=" + productId);
		CommonRequest request = getRequest(COMMIT, parameters.toString());
		CommonResult result = new CommonResult();// 声明返回对象
		sendRequest(request, "https://api.service.example/i/apply/commit", result);
	}
	
	public void backDialog(Long productId) {
		StringBuffer parameters = new StringBuffer();
		parameters.append("productId=" + productId);
		CommonRequest request = getRequest(LUCK_LIST, parameters.toString());
		CommonResult result = new CommonResult();// 声明返回对象
		sendRequest(request, "https://api.service.example/i/apply/getLuckList", result);
	}
	
	public void queryPromotionAd(Integer client,Long productId) {
		StringBuffer parameters = new StringBuffer();
		parameters.append("client=" + client);
		parameters.append("&productId=" + productId);
		CommonRequest request = getRequest(PROMOTIONAD, parameters.toString());
		CommonResult result = new CommonResult();// 声明返回对象
		sendRequest(request, "https://api.service.example/i/product/getPromotionAd", result);
	}
	
	/**
	 * A load-more call is ignored while one is already in flight, but a fresh load always goes
	 * through. A null status omits the filter, while status 2 appends &status=2 to the paging
	 * parameters.
	 */
	public void queryList(Integer status, boolean loadMore) {
		if (loadMore && isLoadingMore) {
			return;
		}

		StringBuffer parameters = new StringBuffer(getPaginatorParameters(loadMore));

		if (status != null) {
			parameters.append("&status=" + status);
		}

		CommonRequest request = getRequest(LIST, parameters.toString());
		request.addControllerVariable("loadMore", loadMore);
		CommonResult result = new CommonResult();
		sendRequest(request, "https://api.service.example/i/apply/list", result);
		// Set after sending, so the guard above blocks further load-more calls until the flag is
		// cleared.
		if (loadMore) {
			isLoadingMore = true;
		}
	}

	@Override
	public void onComplete(CommonResult result, String action) {
		// Only list responses carry a paginator to store; every action, including commit, is then
		// forwarded to the listener when one is set.
		if (LIST.equals(action)) {
			Paginator paginator = result.getRet("paginator", Paginator.class);
			this.setPaginator(paginator); 
		}
		if (completeListener != null) {
			completeListener.onComplete(result, action);
		}
	}

	@Override
	protected Context getContext() {
		return context;
	}
}
