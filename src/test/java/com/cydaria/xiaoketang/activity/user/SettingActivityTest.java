/*
 * Exercises the settings screen: the push switch, the version row and its two links. switchIcon()
 * reads the resource id the shadow recorded for the switch drawable, so the switch state is
 * checked by resource rather than by pixels. Push state lives in the PushManager singleton, which
 * is shared across tests and screens. Each push test therefore turns push off first, and each
 * reopens the screen with open() to show that a new instance reads the stored choice. The second
 * push test uses the shadow AppOpsManager to deny notifications while the screen opens and allow
 * them before the click.
 */
package com.cydaria.xiaoketang.activity.user;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.BuildConfig;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.webview.WebViewActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AccountCase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the resource the switch image was created from, compared with icon_on_switch or
     * icon_off_switch.
     */
    private static int switchIcon(SettingActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.image_accept_push)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushSwitchTurnsPushOnAndOffAndKeepsTheChoice() {
        PushManager push = PushManager.getInstance();
        // Push is reset first so that the icon shown on opening does not depend on earlier tests.
        push.turnOffPush(null);
        SettingActivity activity = open();
        assertEquals(R.drawable.icon_off_switch, switchIcon(activity));
        activity.findViewById(R.id.image_accept_push).performClick();
        assertTrue(push.isPushTurnedOn(activity));
        assertEquals("已开启消息推送", ShadowToast.getTextOfLatestToast());
        // A second, newly opened screen must show the new state, so the choice outlives the screen
        // that made it.
        assertEquals(R.drawable.icon_on_switch, switchIcon(open()));

        activity.findViewById(R.id.image_accept_push).performClick();
        assertFalse(push.isPushTurnedOn(activity));
        assertEquals("已关闭消息推送", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_off_switch, switchIcon(open()));
    }

    @Test
    public void pushSwitchWorksOnceNotificationsAreAllowedInTheSystemSettings() {
        PushManager.getInstance().turnOffPush(null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        int notify = 11; // AppOpsManager.OP_POST_NOTIFICATION
        // Notifications are ignored while the screen is created and allowed only afterwards. The
        // click must then work from the permission as it stands at click time.
        ops.setMode(notify, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SettingActivity activity = open();
        ops.setMode(notify, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.image_accept_push).performClick();
        assertTrue(PushManager.getInstance().isPushTurnedOn(activity));
        assertEquals(R.drawable.icon_on_switch, switchIcon(activity));
    }

    @Test
    public void versionCheckAndLinks() {
        SettingActivity activity = open();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        activity.findViewById(R.id.layout_check_version).performClick();
        // The version check answers asynchronously, so the test waits for its toast instead of
        // asserting at once.
        waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.layout_feedback_button).performClick();
        assertEquals(FeedbackActivity.class.getName(), startedClass());
        activity.findViewById(R.id.layout_about_loan).performClick();
        // The about row opens the in-app web view with the page address in the url extra.
        Intent about = nextStarted();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("https://app.example/about.html", about.getStringExtra("url"));
    }
}
