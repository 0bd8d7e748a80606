/*
 * Runs the main screen: a FragmentTabHost with two tabs whose ids, fragment classes and icons come
 * from three arrays matched by index, so they must keep the same length and order. onCreate builds
 * the tabs, starts a version check and opens an information screen once. onNewIntent stores each
 * new intent so onResume can select a tab named in it. The back key first returns to the home tab,
 * then asks for a second press.
 */
package com.cydaria.xiaoketang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.information.InformationActivity;
import com.cydaria.xiaoketang.advertisement.ActivityPopupDialog;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.common.VersionController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.util.ImmersionMode;
import com.cydaria.xiaoketang.core.util.IntentUtils;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.fragment.HomeFragment;
import com.cydaria.xiaoketang.fragment.MineFragment;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	/** 标记主界面FragmentHost */
	private FragmentTabHost mTabHost;

	public static String TAB_HOME = "home";

	public static String TAB_MINE = "mine";

	/** 标记页面 */
	public static String[] mTabSpecs = { TAB_HOME, TAB_MINE, };

	/** 标记界面 */
	private Class[] mFragments = { HomeFragment.class, MineFragment.class };

	/** 底部标记图片 */
	private int[] mTabSelectors = { R.drawable.main_bottom_tab_home, R.drawable.main_bottom_tab_mine,

	};
	private static final int REQUEST_CODE = 4;

	/** 是否点击退出 */
	private boolean isBack;

	/**
	 * Tab id read from the intent in onResume; it must equal an entry of mTabSpecs to select
	 * anything.
	 */
	private String selectFragment;// 所选的fragment

	/**
	 * One Bundle created in addTab and passed as arguments to every tab, so it is non-null by the
	 * time onResume adds extras to it.
	 */
	private Bundle fragmentBundle;

	private String categoryProductId;// 类目ID

	private String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate: ");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		ImmersionMode.resetStatusBar(MainActivity.this);
		setContentView(R.layout.activity_main);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The host must be set up with the fragment manager and container before addTab can attach
		// fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(this);
		addTab();
		new VersionController(this).checkVersion(false, false);

		// 判断是否显示过首次打开弹框
		String hasPopInformation = AppContext.getInstance().getPreference("hasPopInformation");
		// The preference is null on first launch, so the flag is written before the screen opens
		// and later launches skip it.
		if (!"true".equals(hasPopInformation)) {
			AppContext.getInstance().setPreference("hasPopInformation", "true");
			Intent i = new Intent(MainActivity.this,InformationActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		selectFragment = getIntent().getStringExtra(IntentUtils.MAIN_FRAGEMENT);
		MobclickAgent.onResume(this);
		// Extras are merged on every resume, so keys from an earlier intent stay unless
		// overwritten.
		if (getIntent().getExtras() != null) {
			fragmentBundle.putAll(getIntent().getExtras());
		}
		if (StringUtils.isNotBlank(selectFragment)) {
			for (int i = 0; i < mTabSpecs.length; i++) {
				if (mTabSpecs[i].equals(selectFragment)) {
					// Tab widget children follow the order tabs were added, so index i matches
					// mTabSpecs[i].
					View tabView = mTabHost.getTabWidget().getChildAt(i);
					if (tabView != null) {
						tabView.performClick();
					}
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, onResume would still read the intent that first created the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	/** 添加Tab界面 */

	private void addTab() {
		fragmentBundle = new Bundle();
		for (int i = 0; i < mFragments.length; i++) {
			View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, null);
			ImageView img = (ImageView) tabView.findViewById(R.id.tabIndicatorImage);
			img.setImageResource(mTabSelectors[i]);
			mTabHost.addTab(mTabHost.newTabSpec(mTabSpecs[i]).setIndicator(tabView), mFragments[i], fragmentBundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode > 100) {
			// Codes over 100 keep their last two digits shifted into the upper 16 bits; 104
			// becomes 4 << 16 = 262144.
			requestCode = (requestCode % 100) << 16;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super keeps the key from the default back handling.
			if (mTabHost.getCurrentTab() != 0) {
				mTabHost.setCurrentTab(0);
				return false;
			}
			if (!isBack) {
				isBack = true;
				ViewUtils.showToast("再按一次返回键回到桌面");
				// isBack clears after 2000 ms, so only a second press inside that window reaches
				// super and leaves.
				mTabHost.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isBack = false;
					}
				}, 2000);	
				return false;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	public String getCategoryProductId() {
		return categoryProductId;
	}

	public void setCategoryProductId(String categoryProductId) {
		this.categoryProductId = categoryProductId;
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){//只有在获取焦点的时候才执行
			
			// The flag is static, so clearing it stops the dialog on later focus gains, even in
			// new instances.
			if (IntentConstants.PARAM_FIRST_EVENT_DIALOG) {//显示活动广告弹框
				ActivityPopupDialog.getInstance().showAdvertisementDialog(this);
				IntentConstants.PARAM_FIRST_EVENT_DIALOG = false ;//只在第一次获取焦点的时候显示
			}
		}
	}
}
