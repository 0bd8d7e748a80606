/*
 * Posts a feedback message with a contact mobile number, and adds the user id when someone is
 * logged in. After a successful submission, onComplete closes the activity unless a listener takes
 * over. When the result is not a success, it shows the server's description instead.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackController extends BaseController {
    private BaseActivity context;

    public FeedbackController(BaseActivity context) {
        this.context = context;
    }

    public FeedbackController(BaseActivity context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void commit(String mobile, String message) {
        Map<String, String> params = new HashMap<>();
        // Mobile and message are put in as given, with no blank check.
        params.put("mobile", mobile);
        params.put("message", message);
        if (AppContext.getInstance().getUser() != null) {
            // Concatenation turns the id into text. Feedback sent with no user logged in has no
            // userId field at all.
            params.put("userId", AppContext.getInstance().getUser().getUserId() + "");

        }
        sendRequest(postRequest(params), "https://api.sample.example/i/common/feedback/commit", new CommonResult());
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        // Failures never reach the listener and end in a toast only.
        if (result.success()) {
            if (completeListener != null) {
                completeListener.onComplete(result, method);
            } else {
                context.finish();
            }
        } else {
            ViewUtils.showToast(result.getRetDesc());
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
