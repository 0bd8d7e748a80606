/*
 * Fetches the system-wide constants for the current channel with a GET request, records the
 * defaultLogin entry in AppContext, then hands the result to the optional listener. Only the
 * two-argument constructor sets that listener.
 */
package com.cydaria.xiaoketang.controller.common;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

public class ConstantsController extends BaseController {
	private Context context;

	public ConstantsController(Context context) {
		this.context = context;
	}

	public ConstantsController(Context context, CompleteListener listener) {
		this.context = context;
		this.completeListener = listener;
	}

	/**
	 * 查询系统通用常量
	 */
	public void queryConstants() {
		// The query string carries only the channel, as "channel=" followed by whatever
		// Repository.getChannel returns.
		String urlParams = "channel=" + Repository.getChannel();
		sendRequest(getRequest(urlParams),
				"https://api.courses.example/i/constants/get", new CommonResult());
	}

	@Override
	public void onComplete(CommonResult commonResult, String action) {
		// This runs on every completion regardless of action, so the default login type is already
		// updated when the listener sees the result.
		String defaultLoginType = commonResult.getRet("defaultLogin",
				String.class);
		AppContext.getInstance().setDefaultLoginType(defaultLoginType);
		if (completeListener != null) {
			completeListener.onComplete(commonResult, action);
		}
	}

	@Override
	protected Context getContext() {
		return context;
	}
}
