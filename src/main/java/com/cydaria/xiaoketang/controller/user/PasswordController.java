/*
 * Handles password recovery and change: it sends a reset SMS code, resets the password with that
 * code, and changes the password for a logged-in user. All three requests go through
 * encryptRequest under the SEND_SMS, FORGET and CHANGE tags. Every reply is handed to the listener
 * unchanged. Sending the SMS first makes sure an app id is cached; when it is blank, AppController
 * is asked to set one up and the send continues from its callback.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.controller.common.AppController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class PasswordController extends BaseController {
    private BaseActivity context;
    public static final String SEND_SMS = "send";
    private static final String MOBILE = "mobile";
    public static final String CHANGE = "change";
    public static final String FORGET = "forget";

    /**
     * This is the only constructor and it needs a listener, since onComplete does nothing without
     * one.
     */
    public PasswordController(BaseActivity context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void sendSms(final String mobile) {
        String mobAppId = AppContext.getInstance().getCachedAppId();
        if (StringUtils.isBlank(mobAppId)) {
            AppController appController = new AppController(context);
            appController.setCompleteListener(new CompleteListener() {
                @Override
                public void onComplete(CommonResult result, String method) {
                    doSend(mobile);
                }

                @Override
                public void onError(CommonResult result, String method) {
                    // An app-id failure is routed into this controller's onError under the
                    // SEND_SMS tag, so callers see it as a failed SMS send.
                    PasswordController.this.onError(result, SEND_SMS);
                }
            });
            appController.initMobApp();
        } else {
            doSend(mobile);
        }
    }

    private void doSend(String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        // resetpasswd is what separates this from RegisterController's send, which uses the same
        // endpoint and tag with type register. The mobile is also kept as a controller variable
        // under mobile.
        params.put("type", "resetpasswd");
        sendRequest(encryptRequest(SEND_SMS, params).addControllerVariable(MOBILE, mobile),
                "https://api.sample.example/i/sms/send", new CommonResult());
    }

    /**
     * There are no client-side checks here: mobile, code and password are sent exactly as given.
     */
    public void forgetPassword(String mobile, String smsCode, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("smsCode", smsCode);
        sendRequest(encryptRequest(FORGET, params), "https://api.sample.example/i/user/password/forget",
                new CommonResult());
    }

    public void changePassword(String password) {
        // Unlike forgetPassword, this checks the format of the new password first, and a bad one
        // only shows a toast. The cached login token identifies the user to the server.
        if (!ValidateUtil.verifyPasswdFormat(password)) {
            ViewUtils.showToast(context.getString(R.string.tips_login_password_error));
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", AppContext.getInstance().getCachedLoginToken());
            params.put("password", password);
            sendRequest(encryptRequest(CHANGE, params), "https://api.sample.example/i/user/password/change",
                    new CommonResult());
        }
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        if (completeListener != null) {
            completeListener.onComplete(result,method);
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
