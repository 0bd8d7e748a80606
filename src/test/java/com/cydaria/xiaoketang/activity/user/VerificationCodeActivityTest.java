/*
 * Drives the registration screen, where a mobile number gets an SMS code and then a password.
 * start() builds the activity and caches the SMS button in sms, which the other helpers rely on.
 * The button runs a countdown on the main looper. Robolectric's paused looper lets idleFor() move
 * the clock forward without real waiting, and assertSmsButtonRestoredAfter() then checks that the
 * label, colour and clickability return. The test server records each code it sends, so the test
 * reads the code from the server with lastSmsCode().
 */
package com.cydaria.xiaoketang.activity.user;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VerificationCodeActivityTest extends AppTestCase {

    private VerificationCodeActivity a;
    private Button sms;

    private void start() {
        a = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        sms = (Button) a.findViewById(R.id.sms_code_button);
    }

    private void type(int id, String text) {
        ((CommonTextEdit) a.findViewById(id)).setText(text);
    }

    /**
     * Moves the main looper clock forward by the given seconds, then checks the button shows its
     * idle label and colour and can be clicked again.
     */
    private void assertSmsButtonRestoredAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals("获取验证码", sms.getText().toString());
        assertEquals(0xFFFF362D, sms.getCurrentTextColor());
        assertTrue(sms.isClickable());
    }

    @Test
    public void registerCreatesUserLogsInAndCloses() {
        // Builds "137" plus eight clock digits. For example, nanoTime 1234567891234000 gives
        // 1234567891234 microseconds, and mod 100000000 that is 67891234, so the mobile is
        // 13767891234. Repeated runs therefore rarely hit an already registered mobile.
        String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        start();
        type(R.id.mobile, mobile);
        sms.performClick();
        // Running the queued tasks makes the first countdown tick show, and the button stops
        // taking clicks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59秒后获取", sms.getText().toString());
        assertFalse(sms.isClickable());
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        // Sixty-one seconds covers the whole countdown, so the button must be back in its idle
        // state.
        assertSmsButtonRestoredAfter(61);
        type(R.id.sms_code, server.lastSmsCode(mobile));
        type(R.id.password, "abc12345");
        a.findViewById(R.id.register_button).performClick();
        waitUntil(a::isFinishing);
        // The default name ends with the mobile's last four digits: substring(7) of 13767891234 is
        // 1234.
        assertEquals("用户" + mobile.substring(7), AppContext.getInstance().getUser().getName());
        long logins = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).filter("com.cydaria.loan.intent.action.login"::equals).count();
        assertEquals(2, logins); // the controller's and the screen's own
        AppContext.getInstance().setUser(null);
        // Logging in again through the controller with the chosen password shows the account was
        // created with it.
        new LoginController(a, null).login(mobile, "abc12345");
        waitUntil(AppContext.getInstance()::isLogin);
    }

    @Test
    public void badFieldsGetToastsAndRefusedSendEndsCountdown() {
        start();
        type(R.id.mobile, "1380013800");
        sms.performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.register_button).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.mobile, "13800138000");
        a.findViewById(R.id.register_button).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        sms.performClick();
        waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal must close the progress dialog as well as show its message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused send ends the countdown early, so one second is enough for the button to
        // recover.
        assertSmsButtonRestoredAfter(1);
    }
}
