/*
 * Shows the splash screen for three seconds, then opens MainActivity with no transition and
 * finishes itself so it leaves the back stack. During onCreate it registers the push and push
 * intent services, initializes the app when no app id is cached, and starts a token login when the
 * user is logged out but a token is stored. The back key is ignored while the splash is shown.
 */
package com.cydaria.xiaoketang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.common.AppController;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.util.ImmersionMode;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.push.GeTuiIntentService;
import com.cydaria.xiaoketang.push.GeTuiService;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity {

	private View splashLogo;

	private ImageView splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImmersionMode.NavigationBarStatusBar(SplashActivity.this, true);
		setContentView(R.layout.activity_splash);
		splashLogo = findViewById(R.id.splash_logo);
		splash = (ImageView) findViewById(R.id.splash);
		initPush();
		initView();
		
		//没有缓存的 AppId 时初始化应用
		if(StringUtils.isBlank(AppContext.getInstance().getCachedAppId())){
			AppController appController = new AppController(this);
			appController.initMobApp();
		}

		//自动登陆
		if(!AppContext.getInstance().isLogin() && StringUtils.isNotBlank(AppContext.getInstance().getCachedLoginToken())){
			LoginController loginController = new LoginController(this);
			loginController.loginByToken(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		float width = AppContext.getInstance().getDeviceInfo().getWidthPixels();
		float height = AppContext.getInstance().getDeviceInfo().getHeightPixels();
		float proportion = height / width;

		// 高度和宽度比
		if (proportion >= 1.0) {
			splashLogo.setVisibility(View.VISIBLE);
			splash.setScaleType(ImageView.ScaleType.FIT_START);
		} else {
			splashLogo.setVisibility(View.GONE);
			splash.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		// Posting on the image view runs the switch on the main thread after 3000 ms.
		splash.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning false without calling super means back cannot leave the splash screen.
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void initPush() {
		/*
		 * 第三方推送
		 */
		// 推送初始化（第三方）
		PushManager.getInstance().initialize(this.getApplicationContext(),
				GeTuiService.class);

		// 注册 intentService
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),
				GeTuiIntentService.class);
	}
}
