/*
 * Hosts each login fragment in a bare FragmentActivity and drives its fields and buttons. The
 * password fragment enables its button only when both fields are filled, toggles the password
 * between hidden and visible, and links to ForgetPasswordActivity. The verification fragment
 * checks the mobile, asks for an SMS code, and logs in with it. Both tests log in against the test
 * server and wait for the host activity to finish before reading the user. field() unwraps the
 * EditText inside a CommonTextEdit.
 */
package com.cydaria.xiaoketang.fragment.login;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.user.ForgetPasswordActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentsTest extends AppTestCase {

    private FragmentActivity host;
    private View view;

    private void host(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    private EditText field(int id) {
        return ((CommonTextEdit) view.findViewById(id)).getEditText();
    }

    @Test
    public void passwordFragment() {
        host(new PasswordLoginFragment());
        EditText password = field(R.id.login_password_password);
        View eye = view.findViewById(R.id.login_password_eye), login = view.findViewById(R.id.login_password_button);
        password.setText("123456");
        // A password alone leaves the button unclickable; it becomes clickable once the mobile is
        // filled too.
        assertFalse(login.isClickable());
        field(R.id.login_password_mobile).setText("13800138000");
        assertTrue(login.isClickable());
        // Each tap toggles the input type: the first gives the hidden password type, the second
        // the visible one.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        password.setText("");
        assertFalse(login.isClickable());
        view.findViewById(R.id.login_forget_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        password.setText("123456");
        password.requestFocus();
        login.performClick();
        waitUntil(host::isFinishing);
        // The login with 13800138000 and 123456 is expected to come back as user 10001.
        assertEquals(Long.valueOf(10001), AppContext.getInstance().getUser().getUserId());
    }

    @Test
    public void verificationFragment() {
        // Gives a fresh 134 number each run: the nanosecond clock in microseconds, taken modulo
        // 10^8 and padded to eight digits. For 1234567890123 µs that is 67890123, so the number is
        // 13467890123.
        String mobile = "134" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        host(new VerificationLoginFragment());
        Button sms = (Button) view.findViewById(R.id.sms_code_button);
        View login = view.findViewById(R.id.verification_login_button);
        // With no mobile entered, the login and SMS buttons give different toasts: 手机号 versus
        // 手机号码.
        login.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        sms.performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        field(R.id.mobile).setText(mobile);
        // A valid mobile alone leaves login disabled until a code is typed.
        assertFalse(login.isClickable());
        sms.performClick();
        // Runs the posted work so the SMS button shows its countdown text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59秒后获取", sms.getText().toString());
        // The code the server generated for this number is polled from the server, then typed in.
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        field(R.id.sms_code).setText(server.lastSmsCode(mobile));
        assertTrue(login.isClickable());
        login.performClick();
        waitUntil(host::isFinishing);
        // An account made from a mobile alone is named 用户 plus the last four digits.
        assertEquals("用户" + mobile.substring(7), AppContext.getInstance().getUser().getName());
    }
}
