/*
 * Registers this device with the backend and caches the identity it returns. initMobApp fills an
 * AppInfo from build data and Repository values and posts it under the INITIAL action. onComplete
 * then stores the returned app id and key in the AppContext singleton and has EventStatistics
 * write its init data with the held context. Only after that does it notify any completeListener.
 */
package com.cydaria.xiaoketang.controller.common;

import android.content.Context;
import android.os.Build;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.model.AppInfo;
import com.cydaria.xiaoketang.statistics.EventStatistics;

public class AppController extends BaseController {

	private Context context;

	private static final String INITIAL = "initial";
	private static final String STATISTICS = "statistics";

	public AppController(Context context) {
		this.context = context;
	}

	/**
	 * 参数1：CommonResult
	 * 参数2：controller的Action(回调方法会用到)
	 */
	@Override
	public void onComplete(CommonResult result, String action) {
		// Only the INITIAL action is handled; a result under any other action is ignored, and the
		// listener is not called for it.
		if (INITIAL.equals(action)) {
			AppInfo appInfo = (AppInfo) result;
			AppContext.getInstance().setCachedAppId(appInfo.getAppId());
			AppContext.getInstance().setCachedAppKey(appInfo.getKey());
			EventStatistics.getInstance().writeInitDataSharedPreferences(
					context);

			if (completeListener != null) {
				completeListener.onComplete(result, action);
			}

		}

	}

	@Override
	protected Context getContext() {
		return context;
	}

	/**
	 * 初始化MobApp
	 */
	public void initMobApp() {
		AppInfo appInfo = new AppInfo();
		appInfo.setDeviceType(Build.MODEL);
		appInfo.setUniqueId(Repository.getDeviceId());
		appInfo.setSystemName("android");
		appInfo.setSystemVersion(Build.VERSION.RELEASE);
		appInfo.setSourceChannel(Repository.getChannel());
		appInfo.setProductVersion(Repository.getVersion());

		// The fresh AppInfo passed here is the type that onComplete casts the result to under
		// INITIAL.
		sendRequest(postRequest(INITIAL, appInfo.toMap()),
				"https://api.courses.example/i/common/initial", new AppInfo());

	}

}
