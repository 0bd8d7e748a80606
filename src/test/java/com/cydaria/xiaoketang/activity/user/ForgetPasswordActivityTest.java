/*
 * Drives the forgot-password screen kept in field a, which start must set before any helper runs.
 * type fills a CommonTextEdit by id, and submit focuses the code field and then taps submit. One
 * test registers a mobile through RegisterController, drops the local user, and resets the
 * password through the screen with the server's code. It then shows the old password is refused
 * and the new one logs in. The other test walks the validation toasts in the order the screen
 * checks the fields.
 */
package com.cydaria.xiaoketang.activity.user;

import android.os.Looper;
import android.widget.Button;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.controller.user.RegisterController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends AppTestCase {

    private ForgetPasswordActivity a;

    private void start() {
        a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((CommonTextEdit) a.findViewById(id)).setText(text);
    }

    /** Focuses the code field (which arms the submit button while the mobile is valid) and taps submit. */
    private void submit() {
        ((CommonTextEdit) a.findViewById(R.id.sms_code)).getEditText().requestFocus();
        a.findViewById(R.id.submit_button).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetReplacesPasswordOnServer() {
        // 136 plus eight digits from the clock in microseconds, so each run registers an unused
        // mobile.
        String mobile = "136" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        start();
        RegisterController register = new RegisterController(a, null);
        register.sendSms(mobile);
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        register.register(mobile, server.lastSmsCode(mobile), "oldpw1");
        waitUntil(AppContext.getInstance()::isLogin);
        // Clearing the user makes the app act logged out while the account stays on the server.
        AppContext.getInstance().setUser(null);

        type(R.id.mobile, mobile);
        a.findViewById(R.id.sms_code_button).performClick();
        // Waiting for the sent toast means lastSmsCode now holds the reset code, not the one used
        // to register.
        waitUntil(() -> "验证码已发送".equals(toast()));
        type(R.id.password, "newpw2");
        type(R.id.sms_code, server.lastSmsCode(mobile));
        submit();
        waitUntil(a::isFinishing);
        assertEquals("找回密码成功，请重新登录", toast());
        new LoginController(a, null).login(mobile, "oldpw1");
        // The server must refuse the old password after the reset.
        waitUntil(() -> "密码错误".equals(toast()));
        new LoginController(a, null).login(mobile, "newpw2");
        waitUntil(AppContext.getInstance()::isLogin);
    }

    @Test
    public void badFieldsGetToastsInOrder() {
        start();
        // Ten digits fails the mobile check when sending a code.
        type(R.id.mobile, "1380013800");
        a.findViewById(R.id.sms_code_button).performClick();
        assertEquals("请填写正确的手机号码", toast());
        type(R.id.mobile, "13800138000");
        ((CommonTextEdit) a.findViewById(R.id.sms_code)).getEditText().requestFocus();
        type(R.id.mobile, "23800138000");
        submit();
        assertEquals("请填写正确的手机号", toast());
        type(R.id.mobile, "13800138000");
        // Five digits fails the password check; the six-digit value below passes it.
        type(R.id.password, "12345");
        submit();
        assertEquals("请填写正确的密码", toast());
        type(R.id.password, "123456");
        submit();
        // With the mobile and password valid, an empty code is the next field rejected.
        assertEquals("请填写验证码", toast());
        // an unknown mobile: the server refuses and the countdown ends at the next tick
        Button sms = (Button) a.findViewById(R.id.sms_code_button);
        // A clock-based 135 mobile that has not been registered.
        type(R.id.mobile, "135" + String.format("%08d", System.nanoTime() / 1000 % 100000000L));
        sms.performClick();
        waitUntil(() -> "该手机号尚未注册".equals(toast()));
        // The progress dialog is dismissed once the server refuses.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper one second lets the countdown tick and restore the button
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", sms.getText().toString());
    }
}
