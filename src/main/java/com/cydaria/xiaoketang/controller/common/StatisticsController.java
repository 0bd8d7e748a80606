/*
 * Posts a single statistics event under the STATISTICS action, built from the ad state, id,
 * position and channel strings. Both completion hooks are empty, so the response is not read and
 * no listener is notified from here.
 */
package com.cydaria.xiaoketang.controller.common;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.http.model.CommonResult;

import java.util.HashMap;
import java.util.Map;

public class StatisticsController extends BaseController {
	private static final String STATISTICS = "statistics";
	private Context context;

	public StatisticsController(Context context) {
		this.context = context;
	}

	@Override
	public void complete(CommonResult result, String action) {

	}

	@Override
	protected void onComplete(CommonResult result, String action) {
	}

	@Override
	protected Context getContext() {
		return context;
	}

	public void send(String adStat, String id, String position, String channel) {
		// All four values go in as given, and HashMap accepts nulls, so a null argument becomes a
		// null entry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("adStat", adStat);
		map.put("id", id);
		map.put("position", position);
		map.put("channel", channel);
		sendRequest(postRequest(STATISTICS, map),
				"https://api.courses.example/statistics/app", new CommonResult());
	}
}
