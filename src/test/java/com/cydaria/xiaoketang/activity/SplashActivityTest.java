/*
 * Tests the start sequence. SplashActivity registers the push intent service and hands over to
 * MainActivity at 3 s. Registration caches an app id and a 16-character key that encrypts later
 * SMS requests. A restart logs in again by the cached token or clears a bad one, and the logo
 * layout follows the screen's shape. Calling Application.onCreate again acts as a restart, while
 * app() always reads the current AppContext singleton.
 */
package com.cydaria.xiaoketang.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.push.GeTuiIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SplashActivityTest extends AppTestCase {

    private static AppContext app() {
        return AppContext.getInstance();
    }

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void launcherReachesMainScreenWithTabs() {
        SplashActivity splash = splash();
        assertEquals(GeTuiIntentService.class, PushManager.getInstance().getIntentServiceClass());
        // For the back key the splash's onKeyDown answers false.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 2.9 s the splash has started nothing and is not finishing; 200 ms more passes 3 s,
        // when it starts MainActivity and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Two tabs, home selected and its fragment attached show that the real TabHost code ran.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals(MainActivity.TAB_HOME, tabs.getCurrentTabTag());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_HOME));
    }

    /** The start registers the app; the key it caches encrypts the SMS requests the stand-in reads. */
    @Test
    public void startRegistersAndItsKeyEncryptsRequests() {
        splash();
        // Registration answers asynchronously; a cached app id marks it as done.
        waitUntil(() -> app().getCachedAppId() != null);
        assertEquals(16, app().getCachedAppKey().length());
        loginBySms("13900010001");
    }

    /** A restart keeps only the token; the splash's token login brings the user back or logs out. */
    @Test
    public void restartLogsInByCachedTokenOrLogsOut() {
        splash();
        waitUntil(() -> app().getCachedAppId() != null);
        String appId = app().getCachedAppId();
        loginBySms("13900010002");
        String token = app().getCachedLoginToken();
        Long userId = app().getUser().getUserId();
        // Unbinding first lets the alias check below prove that the token login binds it again,
        // rather than it lasting from the first login.
        PushManager.getInstance().unBindAlias(null, PushManager.getInstance().getBindAlias(), true);
        // After this restart the user is logged out, while the token and app id stay cached, as
        // the checks that follow show.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(app().isLogin());
        splash();
        waitUntil(() -> app().isLogin());
        assertEquals(userId, app().getUser().getUserId());
        // The push alias is "android_" followed by the user's bind alias.
        assertEquals("android_" + app().getUser().getBindAlias(), PushManager.getInstance().getBindAlias());
        assertEquals(token, app().getCachedLoginToken());
        assertEquals(appId, app().getCachedAppId());

        // A token with an extra character fails the splash's token login on the server.
        app().setCachedLoginToken(token + "x");
        RuntimeEnvironment.getApplication().onCreate();
        splash();
        // The failed login sets the cached token to the empty string, not null.
        waitUntil(() -> "".equals(app().getCachedLoginToken()));
        assertFalse(app().isLogin());
        // Nothing was started: waitUntil never moves the clock to the splash's 3 s hand-over.
        assertNull(nextStarted());
    }

    /** The logo shows only when the screen is taller than wide. */
    @Test
    public void logoShowsOnTallScreenOnly() {
        // A portrait 360x640 dp screen shows the logo and pins the image to the top; landscape
        // hides the logo and stretches the image to fill.
        assertLogo("w360dp-h640dp", View.VISIBLE, ImageView.ScaleType.FIT_START);
        assertLogo("w640dp-h360dp", View.GONE, ImageView.ScaleType.FIT_XY);
    }

    private static void assertLogo(String qualifiers, int visibility, ImageView.ScaleType scale) {
        // The new qualifiers apply to the activity built next.
        RuntimeEnvironment.setQualifiers(qualifiers);
        SplashActivity splash = splash();
        assertEquals(visibility, splash.findViewById(R.id.splash_logo).getVisibility());
        assertEquals(scale, ((ImageView) splash.findViewById(R.id.splash)).getScaleType());
    }

    /** Sends an SMS code by an encrypted request, reads it at the stand-in and logs in with it. */
    private void loginBySms(String mobile) {
        // The listener is null; the test watches AppContext instead of callbacks.
        SmsLoginController sms = new SmsLoginController(app().getContext(), null);
        sms.sendSms(mobile);
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        sms.smsLogin(mobile, server.lastSmsCode(mobile));
        waitUntil(() -> app().isLogin());
    }
}
