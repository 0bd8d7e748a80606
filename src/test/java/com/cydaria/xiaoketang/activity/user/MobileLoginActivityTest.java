/*
 * Drives the mobile login screen under Robolectric against the shared test server. start() builds
 * the activity into field a, login() fills both fields and clicks, and toast() reads the latest
 * toast; start() must run before login() because both helpers act on a. The tests wait on the
 * activity finishing or on a toast, since requests answer asynchronously. Covered are a successful
 * login that stores the user and app id, local format tips, a password the server refuses, links
 * to register and reset, the login broadcast, and answers the WeChat SDK sends back to this
 * screen.
 */
package com.cydaria.xiaoketang.activity.user;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;
import com.cydaria.xiaoketang.share.weixin.WeixinShareTool;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class MobileLoginActivityTest extends AppTestCase {

    private MobileLoginActivity a;

    /**
     * Builds, creates, starts and resumes a new activity and stores it in a, so each call replaces
     * the screen the other helpers act on.
     */
    private MobileLoginActivity start() {
        return a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
    }

    private void login(String mobile, String password) {
        ((CommonTextEdit) a.findViewById(R.id.login_mobile_edit)).setText(mobile);
        ((CommonTextEdit) a.findViewById(R.id.login_password_edit)).setText(password);
        a.findViewById(R.id.login_button).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginRegistersAppLogsInAndCloses() {
        start();
        // The mobile and password pass the local format checks, so the request reaches the test
        // server, which answers with the user id 10001 asserted below.
        login("13800138000", "123456");
        waitUntil(a::isFinishing);
        assertEquals(Long.valueOf(10001), AppContext.getInstance().getUser().getUserId());
        assertNotNull(AppContext.getInstance().getCachedAppId());
    }

    @Test
    public void badFieldsGetTipsAndWrongPasswordStays() {
        start();
        // The mobile has ten digits, one short of eleven, so the screen refuses it locally and
        // only shows a tip.
        login("1380013800", "123456");
        assertEquals(a.getString(R.string.tips_login_mobile_error), toast());
        login("13800138000", "12345");
        assertEquals(a.getString(R.string.tips_login_password_error), toast());
        // Both refused attempts stopped before any request, so no app id has been cached yet.
        assertNull(AppContext.getInstance().getCachedAppId());
        login("13800138000", "654321");
        // The format is valid but the server refuses the password, so the screen must stay open
        // and the context must stay logged out.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(a.isFinishing());
        assertFalse(AppContext.getInstance().isLogin());
        // the controller checks the password format on its own as well
        new LoginController(a, null).login("13800138000", "12345");
        assertEquals(a.getString(R.string.tips_login_password_error), toast());
    }

    @Test
    public void opensRegisterAndResetAndClosesOnLoginBroadcast() {
        start().findViewById(R.id.login_to_register_button).performClick();
        assertEquals(VerificationCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.login_reset_password_area).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A login action broadcast from anywhere in the app must close this screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cydaria.loan.intent.action.login"));
        waitUntil(a::isFinishing);
    }

    /** WeChat answers at the manifest's entry name, which opens this screen. */
    @Test
    public void wechatAnswersReachTheEntryScreen() {
        // Sharing makes the SDK start an answer intent, which nextStarted() returns; resolving it
        // through the package manager shows the manifest entry targets this activity.
        new WeixinShareTool(RuntimeEnvironment.getApplication()).shareText("你好", false, "t1");
        Intent answer = nextStarted();
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0);
        assertEquals(MobileLoginActivity.class.getName(), entry.activityInfo.targetActivity);
        // Launching with the plain answer is handled as a finished share: the screen shows a toast
        // and finishes during setup.
        a = Robolectric.buildActivity(MobileLoginActivity.class, answer).setup().get();
        assertEquals("分享成功", toast());
        assertTrue(a.isFinishing());
        // Adding the auth type and a code turns the same answer into a login reply; the screen
        // finishes and shows the code it received.
        Intent auth = new Intent(answer).putExtra(WXApiImpl.EXTRA_TYPE, SendAuth.TYPE).putExtra(WXApiImpl.EXTRA_CODE, "wx-code-1");
        assertTrue(Robolectric.buildActivity(MobileLoginActivity.class, auth).setup().get().isFinishing());
        assertEquals("微信确认登录返回的code：wx-code-1", toast());
    }
}
