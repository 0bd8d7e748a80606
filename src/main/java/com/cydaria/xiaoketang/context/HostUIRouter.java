/*
 * Turns app links into navigation. A URI string is parsed first. Web links open in an in-app web
 * view with the channel appended. Other links are counted for ad statistics and then dispatched by
 * host to a login flow, a logout, or a screen started from the application context. verifyUri
 * accepts only the hosts listed in HOSTS. Activities are started from a non-activity context,
 * which is why each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.cydaria.xiaoketang.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.activity.article.ArticleListActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.activity.user.LoginActivity;
import com.cydaria.xiaoketang.activity.welfare.WelfareListActivity;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.common.StatisticsController;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.router.UIRouter;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.Tools;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.util.ControllerUtils;
import com.cydaria.xiaoketang.webview.WebViewActivity;

import java.util.HashMap;

public class HostUIRouter implements UIRouter {

	/**
	 * Hosts that verifyUri accepts; only login is listed, so links to other hosts fail
	 * verification even though openUri handles them.
	 */
	public static String[] HOSTS = {"login"};

	/**
	 * Created once per router, using the application-wide context from AppContext.
	 */
	private StatisticsController statisticsController = new StatisticsController(AppContext.getInstance().getContext());

	@Override
	public boolean openUri(String uri, CompleteListener completeListener) {
		// Any parse or navigation exception is printed and reported as false rather than thrown to
		// the caller.
		try {
			return openUri(Uri.parse(uri), completeListener);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean openUri(String uri) {
		return openUri(uri, null);
	}

	@Override
	public boolean openUri(Uri uri, CompleteListener completeListener) {
		if (uri == null) {
			return false;
		}

		System.out.println("UIBus circle " + uri.getHost());
		String host = uri.getHost();
		String scheme = uri.getScheme();
		if (host == null) {
			return false;
		}

		// Web links are handled before sendClickCount, so they are never counted as ad clicks
		// here.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			openWebview(uri);
			return true;
		}
		
		sendClickCount(uri);

		// Login returns true whether or not a user is already signed in. With no user, a cached
		// token triggers a token login that reports to completeListener; otherwise the login
		// screen opens.
		if ("login".equals(host)) {
			User user = AppContext.getInstance().getUser();

			if (user == null) {
				if (StringUtils.isNotBlank(AppContext.getInstance().getCachedLoginToken())) {
					LoginController controller = new LoginController(AppContext.getInstance().getContext(),
							completeListener);
					controller.loginByToken(true);
				} else {
					Context context = AppContext.getInstance().getContext();
					Intent intent = new Intent(context, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}

			return true;
		} else if ("article".equals(host)) {
			String articleCategory = Tools.parseParams(uri).get("category");
			Context context = AppContext.getInstance().getContext();
			Intent intent = new Intent(context, ArticleListActivity.class);
			intent.putExtra(IntentConstants.PARAM_ARTICLE_CATEGORY, articleCategory);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if ("productDetail".equals(host)) {
			// A missing or non-numeric productId leaves the extra unset, and the detail screen
			// still opens.
			String productId = Tools.parseParams(uri).get("productId");
			Context context = AppContext.getInstance().getContext();
			Intent intent = new Intent(context, ProductDetailActivity.class);
			if (ValidateUtil.isNumber(productId)) {
				intent.putExtra(IntentConstants.PARAM_PRODUCT_ID, Long.parseLong(productId));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if ("welfareList".equals(host)) {
			String categoryId = Tools.parseParams(uri).get("categoryId");
			Context context = AppContext.getInstance().getContext();
			Intent intent = new Intent(context, WelfareListActivity.class);
			intent.putExtra(IntentConstants.PARAM_PRODUCT_CATEGORY_ID, categoryId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// The article, productDetail and welfareList branches fall through to here and end with
		// false, although a screen was started.
		Context context = AppContext.getInstance().getContext();

		if ("logout".equals(host)) {
			ControllerUtils.logout();
			return true;
		} else if ("home".equals(host)) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// Only web links, login and logout return true; home and unknown hosts return false.
		return false;
	}

	/**
	 * Records an ad click only when adStat is the string true and id is non-blank. For example,
	 * ?adStat=true&id=7&position=2 sends true, 7, 2 and the channel. Failures are logged and never
	 * thrown, so counting cannot block navigation.
	 */
	private void sendClickCount(Uri uri) {
		try {
			HashMap<String, String> params = Tools.parseParams(uri);
			String adStat = params.get("adStat");
			String position = params.get("position");
			String id = params.get("id");
			
			if("true".equals(adStat) && StringUtils.isNotBlank(id)) {
				statisticsController.send(adStat, id, position, Repository.getChannel());
			}			
		} catch (Exception e) {
			Log.e("HostUiRouter", "sendClickCount", e);
		}
		
	}

	private boolean checkGotoHome() {
		if (AppContext.getInstance().isLogin()) {
			return true;
		}

		openUri("xingdai://home");
		return false;
	}

	private void openWebview(Uri uri) {
		Context context = AppContext.getInstance().getContext().getApplicationContext();
		Intent intent = new Intent(context, WebViewActivity.class);

		String url = uri.toString();
		if (url.indexOf("?") != -1) {
			url += "&channel=" + Repository.getChannel();
		}

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("ad_page", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean verifyUri(Uri uri) {
		if (uri == null) {
			return false;
		}

		String host = uri.getHost();
		for (String allowedHost : HOSTS) {
			if (allowedHost.equals(host)) {
				return true;
			}
		}
		return false;
	}

}
