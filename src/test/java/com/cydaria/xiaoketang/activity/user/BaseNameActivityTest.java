/*
 * Checks the nickname screen for a freshly registered user. The field starts with a default name
 * built from the mobile, and a blank name is refused with a toast while the screen stays open. A
 * real name closes the screen and is saved both in AppContext and on the server, which a fresh
 * login reply confirms.
 */
package com.cydaria.xiaoketang.activity.user;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class BaseNameActivityTest extends AccountCase {

    @Test
    public void savingTheNicknameStoresItAndCloses() throws Exception {
        String mobile = register("pass123");
        login(mobile, "pass123");
        BaseNameActivity activity = Robolectric.buildActivity(BaseNameActivity.class).setup().get();
        CommonTextEdit name = activity.findViewById(R.id.base_info_text);
        // substring(7) of an eleven-digit mobile is its last four digits: 13900001234 gives
        // 用户1234.
        assertEquals("用户" + mobile.substring(7), name.getText());

        // Spaces alone count as no name.
        name.setText("  ");
        activity.findViewById(R.id.head_bar_right).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        name.setText("小红");
        activity.findViewById(R.id.head_bar_right).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("小红", AppContext.getInstance().getUser().getName());
        // A raw login reads the name back from the server rather than from local state.
        assertTrue(post("/i/user/login", "mobile=" + mobile + "&password=pass123", null).contains("\"name\":\"小红\""));
    }
}
