/*
 * send fills a new feedback screen, submits it, and returns the record the server stored for it.
 * Along the way it checks that submit becomes clickable only with a message and a full
 * eleven-digit mobile. The test sends once logged out and once as a freshly registered user, and
 * compares the stored userId in each case.
 */
package com.cydaria.xiaoketang.activity.user;

import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;

public class FeedbackActivityTest extends AccountCase {

    /** Sends the message from a fresh feedback screen; returns what the server stored. */
    private static Map<String, String> send(String mobile, String message) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = activity.findViewById(R.id.submit_feedback);
        CommonTextEdit mobileText = activity.findViewById(R.id.feedback_mobile);
        ((EditText) activity.findViewById(R.id.feedback_message)).setText(message);
        // A message alone does not enable submit.
        assertFalse(submit.isClickable());
        // substring(1) drops the first digit, leaving ten digits, which still does not enable
        // submit.
        mobileText.setText(mobile.substring(1));
        assertFalse(submit.isClickable());
        mobileText.setText(mobile);
        assertTrue(submit.isClickable());
        // The size before submitting is the index the new record takes, provided the server
        // appends records in order.
        int before = server.feedbacks().size();
        submit.performClick();
        waitUntil(activity::isFinishing);
        assertEquals("您的反馈已收到，工作人员会尽快与您联系！", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.feedbacks().size());
        // The record this submit added.
        return server.feedbacks().get(before);
    }

    @Test
    public void feedbackIsStoredWithTheUserWhenLoggedIn() throws Exception {
        Map<String, String> anonymous = send("13712345678", "课程很好");
        assertEquals("13712345678", anonymous.get("mobile"));
        assertEquals("课程很好", anonymous.get("message"));
        // Logged-out feedback is stored with an empty userId, not a missing one.
        assertEquals("", anonymous.get("userId"));

        String mobile = register("pass123");
        login(mobile, "pass123");
        Map<String, String> signed = send(mobile, "希望多开周末班");
        // Logged in, the stored userId matches the session user's id.
        assertEquals(String.valueOf(AppContext.getInstance().getUser().getUserId()), signed.get("userId"));
    }
}
