/*
 * Drives the main screen's Mine tab under Robolectric against the test server and checks what it
 * shows and which screens its rows open: logged out, after login, and after logout. openMine
 * builds MainActivity on the Mine tab, drains the intents started during setup, and keeps the
 * tab's root view in mine. The header, shown and tap helpers read from that root, so they only
 * work after openMine; tap clicks a view and returns the class name of the screen it started. The
 * first test registers an account and uploads an avatar over HTTP before opening the tab, and logs
 * in only after that; the second logs in first.
 */
package com.cydaria.xiaoketang.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.activity.apply.ApplyListActivity;
import com.cydaria.xiaoketang.activity.user.*;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.util.IntentUtils;
import com.cydaria.xiaoketang.webview.WebViewActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MineFragmentTest extends AccountCase {

    private ActivityController<MainActivity> main;
    private View mine;

    /** The main screen opened on its Mine tab. */
    private void openMine() {
        // Stored before the activity is built, so the preference is already in place when setup()
        // runs the activity's creation and resume.
        AppContext.getInstance().setPreference("hasPopInformation", "true");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(IntentUtils.MAIN_FRAGEMENT, MainActivity.TAB_MINE)).setup();
        // Drains every intent started during setup, so that later tap() calls see only the screen
        // their own click opened.
        while (nextStarted() != null) {
        }
        // Any view of the tab leads to the same root view; it is kept so the helpers below can
        // look views up from it.
        mine = main.get().findViewById(R.id.user_avatar).getRootView();
    }

    private String header() {
        return ((TextView) mine.findViewById(R.id.user_mobile)).getText().toString();
    }

    private int shown(int id) {
        return mine.findViewById(id).getVisibility();
    }

    private String tap(int id) {
        mine.findViewById(id).performClick();
        return startedClass();
    }

    /** Picasso answers on a delayed post, so the clock runs. */
    private boolean avatarLoaded() {
        // Called repeatedly from waitUntil, so each poll moves the clock on another 100 ms. Only a
        // BitmapDrawable 96 pixels wide counts as the loaded avatar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Object avatar = ((ImageView) mine.findViewById(R.id.user_avatar)).getDrawable();
        return avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().getWidth() == 96;
    }

    @Test
    public void loginShowsTheUserAndLogoutAfterTheDialogResetsIt() throws Exception {
        String mobile = register("pass123");
        // The token is cut out of the JSON reply with a regex. If the reply has no token field,
        // replaceAll leaves the whole reply unchanged, and that text would be sent as the token
        // below.
        String token = post("/i/user/login", "mobile=" + mobile + "&password=pass123", null)
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // The image comes from the test server's /img/face.png and is posted as this user's
        // avatar, so the tab has a picture to load after login.
        try (InputStream png = new URL(server.getUrl() + "/img/face.png").openStream()) {
            post("/i/user/avatar", png.readAllBytes(), token);
        }
        openMine();
        // Logged out, the header reads 未登录, and both rows that need an account open LoginActivity
        // instead of their screens.
        assertEquals("未登录", header());
        assertEquals(View.GONE, shown(R.id.mine_logout_button));
        assertEquals(View.GONE, shown(R.id.layout_change_password));
        assertEquals(LoginActivity.class.getName(), tap(R.id.my_lecture_button));
        assertEquals(LoginActivity.class.getName(), tap(R.id.change_base_info));

        login(mobile, "pass123");
        // The header shows 用户 followed by the mobile from its eighth digit on. For 13800138000,
        // substring(7) is 8000, giving 用户8000.
        waitUntil(() -> header().equals("用户" + mobile.substring(7)) && avatarLoaded());
        assertEquals(View.VISIBLE, shown(R.id.mine_logout_button));
        assertEquals(View.VISIBLE, shown(R.id.layout_change_password));
        // Login binds the push alias "android_" plus the user's bind alias.
        assertEquals("android_" + AppContext.getInstance().getUser().getBindAlias(), PushManager.getInstance().getBindAlias());
        // the questionnaire's name comes first when the tab shows again
        AppContext.getInstance().setPreference("informationName", "小明");
        main.pause().resume();
        assertEquals("小明", header());

        mine.findViewById(R.id.mine_logout_button).performClick();
        // The negative button leaves the session as it was; only the positive button below logs
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_negative).performClick();
        assertTrue(AppContext.getInstance().isLogin());
        mine.findViewById(R.id.mine_logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_positive).performClick();
        // Runs the work the logout posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppContext.getInstance().getUser());
        // After logout the cached token is an empty string rather than null, and the push alias is
        // unbound.
        assertEquals("", AppContext.getInstance().getCachedLoginToken());
        assertNull(PushManager.getInstance().getBindAlias());
        assertEquals("未登录", header());
        assertEquals(View.GONE, shown(R.id.mine_logout_button));
        assertEquals(View.GONE, shown(R.id.layout_change_password));
        // The avatar goes back to the icon_avatar mipmap resource.
        assertEquals(R.mipmap.icon_avatar, shadowOf(((ImageView) mine.findViewById(R.id.user_avatar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loggedInLinksOpenTheirScreens() throws Exception {
        String mobile = register("pass123");
        login(mobile, "pass123");
        // The user is logged in before the tab opens, so every row goes straight to its own screen
        // rather than to LoginActivity.
        openMine();
        assertEquals(ApplyListActivity.class.getName(), tap(R.id.my_lecture_button));
        assertEquals(BaseNameActivity.class.getName(), tap(R.id.change_base_info));
        assertEquals(ChangePasswordActivity.class.getName(), tap(R.id.layout_change_password));
        assertEquals(SettingActivity.class.getName(), tap(R.id.mine_setting_button));
        // The contact row is checked by hand instead of with tap(), because its url extra is
        // checked as well as the screen.
        mine.findViewById(R.id.layout_contact).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://contact.example/activity.html", web.getStringExtra("url"));
    }
}
