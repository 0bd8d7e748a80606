/*
 * Asks the server for a newer app version and reacts with a prompt. checkVersion sends the current
 * version as "major.minor.build" and attaches two flags as controller variables. onComplete reads
 * those flags back, builds Version objects from the response and compares them with AppContext's
 * last version. A minor version above the current one leads to a forced-update dialog, a newer
 * latest version leads to an optional update dialog, and otherwise a toast appears only when tips
 * were requested. The delegate listener always runs after this handling.
 */
package com.cydaria.xiaoketang.controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.common.APKDownloader;
import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Version;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.Tools;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CustomAlertDialog;
import com.cydaria.xiaoketang.model.VersionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 1.在onComplete方法中调用构造方法第二个参数[委托监听器]的onComplete，可以完成外部自定义(延迟的)回调方法！ <br>
 * 2.在onComplete方法中处理“查询更新”结果！ <br>
 */
public class VersionController extends BaseController {

	/**
	 * 是否弹出一个信息提示框！
	 */
	private static final String SHOW_RESULT = "showResult";
	/**
	 * 检查build号
	 */
	private static final String CHECK_BUILD = "checkBuild";
	private static final String CHECK_VERSION = "checkVersion";

	private Context context;

	public VersionController(Context context) {
		this.context = context;
	}

	/**
	 * The listener-taking constructor requires a BaseActivity, while the other one accepts any
	 * Context.
	 */
	public VersionController(BaseActivity context, CompleteListener listener) {
		this.context = context;
		this.completeListener = listener;
	}

	@Override
	public void onComplete(CommonResult commonResult, String action) {
		// These are the flags checkVersion attached under the same keys, and each falls back to
		// false.
		boolean isShowTips = commonResult.getBooleanControllerVariable(
				SHOW_RESULT, false);
		boolean isCheckBuild = commonResult.getBooleanControllerVariable(
				CHECK_BUILD, false);

		VersionResponse versionResponse = (VersionResponse) commonResult;
		Version minorVersion = new Version(versionResponse.getMinorVersion());
		Version lastVersion = new Version(versionResponse.getVersion());
		Version currentVersion = AppContext.getInstance().getLastVersion();

		// The forced check comes first, so when both the minor and the latest version exceed the
		// current one, only the forced dialog appears. For example, current 1.0.0, minor 1.1.0 and
		// latest 1.2.0 lead to forceReplace.
		if (minorVersion != null
				&& Version.CompareVersion(minorVersion, currentVersion,
						isCheckBuild) > 0) {
			forceReplace(versionResponse);
		} else if (Version.CompareVersion(lastVersion, currentVersion,
				isCheckBuild) > 0) {
			showUpdateDialog(versionResponse);
		} else if (Version.CompareVersion(lastVersion, currentVersion,
				isCheckBuild) <= 0) {
			// The no-new-version toast appears only when isShowTips was true, so background checks
			// stay silent.
			if (isShowTips) {
				ViewUtils.showToast(context
						.getString(R.string.no_new_version));
			}
		}

		// 如果有自定义处理，则执行操作
		if (completeListener != null) {
			completeListener.onComplete(commonResult, action);
		}

	}

	/**
	 * 强制替换！
	 * 
	 * @param versionResponse
	 *            版本信息
	 */
	private void forceReplace(final VersionResponse versionResponse) {
		// The message is the find_new_build text, then the latest version, a full-width period and
		// a newline, then the force-update hint.
		String message = context.getString(R.string.find_new_build)
				+ versionResponse.getVersion() + "。\n"
				+ context.getString(R.string.force_update_hint);

		// Unlike the dialog in showUpdateDialog, this builder is marked not cancelable.
		new CustomAlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(R.string.find_new_build)
				.setIcon(R.mipmap.alert_dialog_icon)
				.setMessage(message)
				.setNegativeButton(
						context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel finishes the activity only when the context is a
								// MainActivity; from any other screen, this handler does nothing.
								if (context instanceof MainActivity) {
									((Activity) context).finish();
								}
							}
						})
				.setPositiveButton(R.string.download,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each click creates a new APKDownloader for the response's
								// download URL.
								APKDownloader downloader = new APKDownloader(
										context,
										versionResponse.getDownloadUrl());
								downloader.download();
							}
						}).createDialog().show();

	}

	/**
	 * 更新弹出对话框
	 * 
	 * @param versionResponse
	 *            版本信息
	 */
	private void showUpdateDialog(final VersionResponse versionResponse) {
		String message = context.getString(R.string.find_new_build)
				+ versionResponse.getVersion() + "。";
		// A non-empty description replaces the whole default message, so the version number then
		// appears only if the description itself contains it.
		if (!Tools.isEmpty(versionResponse.getDescription())) {
			message = versionResponse.getDescription();
		}

		// Unlike the forced dialog, this one gives cancel no handler.
		new CustomAlertDialog.Builder(context)
				.setTitle(R.string.check_ver)
				.setIcon(R.mipmap.alert_dialog_icon)
				.setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(context.getString(R.string.download),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								APKDownloader downloader = new APKDownloader(
										context,
										versionResponse.getDownloadUrl());
								downloader.download();
							}
						}).createDialog().show();

	}

	@Override
	protected Context getContext() {
		return context;
	}

	/**
	 * 查询版本更新信息
	 * 
	 * @param isShowTips
	 *            是否弹出一个信息提示框！
	 * @param isCheckBuild
	 *            是否校验Build号
	 */
	public void checkVersion(boolean isShowTips, boolean isCheckBuild) {
		Version currentVersion = AppContext.getInstance().getLastVersion();
		// When no last version is known, currentVersion is sent as an empty string; otherwise
		// major 2, minor 3 and build 15 are sent as "2.3.15".
		String versionStr = "";
		if (currentVersion != null) {
			versionStr = currentVersion.getMajor() + "."
					+ currentVersion.getMinor() + "."
					+ currentVersion.getBuild();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("mobile_os_type", "android");
		data.put("currentVersion", versionStr);

		// The two flags travel as controller variables rather than in the posted data, which holds
		// only the OS type and the current version.
		sendRequest(postRequest(CHECK_VERSION, data)
				.addControllerVariable(SHOW_RESULT, isShowTips)
				.addControllerVariable(CHECK_BUILD, isCheckBuild),
				"https://api.courses.example/i/common/checkAppUpdate",
				new VersionResponse());
	}

}
