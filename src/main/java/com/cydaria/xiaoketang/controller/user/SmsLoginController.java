/*
 * Drives login by SMS code: sendSms first makes sure an app id is cached and then posts an
 * encrypted send request for the mobile number, while smsLogin posts the mobile, the code and the
 * install channel. Each request is tagged with a method name (SEND_SMS or SMSLOGIN), and
 * onComplete uses that name to decide what to do with the result. Only smsLogin results are turned
 * into a login token and passed to ControllerUtils.handleLogin; every result that reaches
 * onComplete is then forwarded to the listener.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.controller.common.AppController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.model.LoginToken;
import com.cydaria.xiaoketang.util.ControllerUtils;

import java.util.HashMap;
import java.util.Map;

public class SmsLoginController extends BaseController {

    public static final String SEND_SMS = "send";
    public static final String SMSLOGIN = "smsLogin";
    private static final String MOBILE = "mobile";
    private Context context;

    public SmsLoginController(Context context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void sendSms(final String mobile) {
        // The send request needs a cached app id. When it is blank, AppController.initMobApp runs
        // first and doSend is called only from its onComplete, so a failed init just shows its
        // description as a toast and no SMS is sent.
        String appId = AppContext.getInstance().getCachedAppId();
        if (StringUtils.isBlank(appId)) {
            AppController controller = new AppController(context);
            controller.setCompleteListener(new CompleteListener() {
                @Override
                public void onComplete(CommonResult ret, String method) {
                    doSend(mobile);
                }

                @Override
                public void onError(CommonResult ret, String method) {
                    ViewUtils.showToast(ret.getRetDesc());
                }
            });
            controller.initMobApp();
        } else {
            doSend(mobile);
        }
    }

    private void doSend(String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MOBILE, mobile);
        // The type value reuses the SMSLOGIN constant, so the send request and the login call
        // share the same string.
        params.put("type", SMSLOGIN);
        // The mobile number goes both into the encrypted params and onto the request as a
        // controller variable.
        sendRequest(encryptRequest(SEND_SMS, params).addControllerVariable(MOBILE, mobile),
                "https://edu.app.example/i/sms/send", new CommonResult());
    }

    public void smsLogin(String mobile, String smsCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MOBILE, mobile);
        params.put("smsCode", smsCode);
        params.put("from", Repository.getChannel());
        sendRequest(encryptRequest(SMSLOGIN, params), "https://edu.app.example/i/user/smsLogin",
                new CommonResult());
    }

    @Override
    public void onComplete(CommonResult ret, String method) {
        // Send results carry no token, so they skip this branch and go straight to the listener.
        if (SMSLOGIN.equals(method)) {
            LoginToken loginToken = ret.getRet("loginToken", LoginToken.class);
            // The token is handled before the listener is notified, so the listener runs after
            // handleLogin.
            ControllerUtils.handleLogin(context, loginToken, false);
        }
        if (completeListener != null) {
            completeListener.onComplete(ret, method);
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

}
