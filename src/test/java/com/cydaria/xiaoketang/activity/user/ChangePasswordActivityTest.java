/*
 * Changes the password of a freshly registered, logged-in user through ChangePasswordActivity.
 * logsIn checks the result with raw login posts against the server. A five-character password is
 * refused with a toast and the screen stays open; a valid one closes it and then only the new
 * password logs in.
 */
package com.cydaria.xiaoketang.activity.user;

import android.view.View;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ChangePasswordActivityTest extends AccountCase {

    private static boolean logsIn(String mobile, String password) throws Exception {
        // True only when the reply contains a retCode of exactly 0.
        return post("/i/user/login", "mobile=" + mobile + "&password=" + password, null).contains("\"retCode\":0");
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() throws Exception {
        String mobile = register("pass123");
        login(mobile, "pass123");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        CommonTextEdit password = activity.findViewById(R.id.new_password);
        View submit = activity.findViewById(R.id.submit_button);
        password.getEditText().requestFocus();

        // Five characters is below the six-to-sixteen range, so a toast shows and the screen stays
        // open.
        password.setText("abc12");
        submit.performClick();
        assertEquals("请输入6-16位新密码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        password.setText("newpass456");
        submit.performClick();
        waitUntil(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The old password must now be refused by the server.
        assertFalse(logsIn(mobile, "pass123"));
        assertTrue(logsIn(mobile, "newpass456"));
    }
}
