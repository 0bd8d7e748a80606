/*
 * Drives the settings screen: the app version with a manual update check, a push-notification
 * switch, and entries for feedback and an about page. The switch combines two sources. One is
 * whether the system lets the app post notifications, read from AppOpsManager by reflection. The
 * other is the user's own choice, held in isAcceptPush and persisted in private shared preferences
 * under checkStatus. openNotification and closeNotification keep the field, the PushManager state,
 * the switch image and the stored value in step. The update check goes through VersionController,
 * whose listener reloads the latest version from AppContext and refreshes the label.
 */
package com.cydaria.xiaoketang.activity.user;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.common.VersionController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Version;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

      /**
       * Read once when the activity is constructed, then replaced after each completed version
       * check.
       */
      private Version version = AppContext.getInstance().getLastVersion();
      private TextView versionNumber;
      private VersionController versionController;
      private ImageView imageAcceptPush;
      /**
       * Stays off, as the switch shows, when notifications were off at creation; onClick reads it
       * only after isNotificationEnabled returns true.
       */
      private Boolean isAcceptPush = false;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);

            initController();
            initView();
      }

      public void initView() {
            versionNumber = (TextView) findViewById(R.id.version_number);
            imageAcceptPush = (ImageView) findViewById(R.id.image_accept_push);
            versionNumber.setText(version.getString());

            // When notifications are blocked, the switch shows off and the stored choice is never
            // read.
            if (!isNotificationEnabled(this)) {
                  imageAcceptPush.setImageResource(R.drawable.icon_off_switch);
            }

            // Only when the system allows notifications does the saved choice decide the switch. A
            // missing entry reads as false, so a first visit shows the switch off.
            if (isNotificationEnabled(this)) {
                  SharedPreferences mySharedPreferences = getSharedPreferences("xingdai_setting", Context.MODE_PRIVATE);
                  isAcceptPush = mySharedPreferences.getBoolean("checkStatus", false);
                  setImageButton();
            }

            findViewById(R.id.layout_accept_push).setOnClickListener(this);
            findViewById(R.id.layout_feedback_button).setOnClickListener(this);
            findViewById(R.id.layout_check_version).setOnClickListener(this);
            findViewById(R.id.layout_about_loan).setOnClickListener(this);
            findViewById(R.id.image_accept_push).setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
            if (v.getId() == R.id.image_accept_push) {
                  // Allowed and off turns push on, and allowed and on turns it off. Blocked turns
                  // push off, stores false and sends the user to the system settings, because the
                  // block can only be lifted there.
                  if (isNotificationEnabled(this) && !isAcceptPush) {
                        openNotification();
                        ViewUtils.showToast(getString(R.string.show_open_notification));
                  } else if (isNotificationEnabled(this) && isAcceptPush) {
                        closeNotification();
                        ViewUtils.showToast(getString(R.string.show_close_notification));
                  } else if (!isNotificationEnabled(this)) {
                        closeNotification();
                        ViewUtils.showToast(getString(R.string.show_go_setting));
                        goToSet();
                  }
            } else if (v.getId() == R.id.layout_check_version) {
                  // The controller's listener hides this dialog on success and on error alike.
                  progressDialog.show();
                  versionController.checkVersion(true, false);
            } else if (v.getId() == R.id.layout_feedback_button) {
                  Intent intent = new Intent(this, FeedbackActivity.class);
                  startActivity(intent);
            } else if (v.getId() == R.id.layout_about_loan) {
                  AppContext.getInstance().getUiBus().openUri("https://app.example/about.html");
            }
      }

      private void initController() {
            versionController = new VersionController(this, new CompleteListener() {
                  @Override
                  public void onComplete(CommonResult result, String action) {
                        progressDialog.hide();
                        // Re-reads the version from AppContext rather than from result, then
                        // refreshes the label to match.
                        version = AppContext.getInstance().getLastVersion();
                        versionNumber.setText(version.getString());
                  }

                  @Override
                  public void onError(CommonResult result, String action) {
                        progressDialog.hide();
                  }
            });
      }

      public void closeNotification() {
            // The flag is set first so that the value written to preferences is the new state.
            // openNotification uses the same order.
            isAcceptPush = false;
            PushManager.getInstance().turnOffPush(this);
            imageAcceptPush.setImageResource(R.drawable.icon_off_switch);
            writeCheckImageStatus(isAcceptPush);
      }

      public void openNotification() {
            isAcceptPush = true;
            PushManager.getInstance().turnOnPush(this);
            imageAcceptPush.setImageResource(R.drawable.icon_on_switch);
            writeCheckImageStatus(isAcceptPush);
      }

      public void writeCheckImageStatus(Boolean isAcceptPush) {
            SharedPreferences mySharedPreferences = getSharedPreferences("xingdai_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("checkStatus", isAcceptPush);
            // commit writes synchronously on the calling thread, and its boolean result is not
            // checked.
            editor.commit();
      }

      @SuppressLint("NewApi")
      private boolean isNotificationEnabled(Context context) {
            // Looks up AppOpsManager.checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION
            // constant by reflection, then asks whether this app's uid and package may post
            // notifications.
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                  appOpsClass = Class.forName(AppOpsManager.class.getName());
                  Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                          String.class);
                  Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                  // The field is static, so the object passed to get is ignored and the op code
                  // comes back boxed, then unboxed by the cast.
                  int value = (int) opPostNotificationValue.get(Integer.class);
                  // Only MODE_ALLOWED counts as enabled. Ignored, errored and default modes all
                  // return false.
                  return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException e) {
                  e.printStackTrace();
            } catch (NoSuchMethodException e) {
                  e.printStackTrace();
            } catch (NoSuchFieldException e) {
                  e.printStackTrace();
            } catch (InvocationTargetException e) {
                  e.printStackTrace();
            } catch (IllegalAccessException e) {
                  e.printStackTrace();
            }
            // Any reflection failure is logged and reported as blocked, which in onClick leads to
            // the go-to-settings branch.
            return false;
      }

      private void goToSet() {
            Intent intent = null;
            // Both branches open the general system Settings screen, not a notification page for
            // this app.
            if (Build.VERSION.SDK_INT >= 1) {
                  intent = new Intent(Settings.ACTION_SETTINGS);
                  startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= 21) {
                  intent = new Intent(Settings.ACTION_SETTINGS);
                  startActivity(intent);
            }

      }

      private void setImageButton() {
            // Maps the flag straight to the on or off image. It is called only after the stored
            // choice has been loaded.
            if (isAcceptPush) {
                  imageAcceptPush.setImageResource(R.drawable.icon_on_switch);
            } else {
                  imageAcceptPush.setImageResource(R.drawable.icon_off_switch);
            }
      }
}
