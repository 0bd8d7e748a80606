/*
 * Registers a new account by mobile number. sendSms asks for a verification code, and register
 * then submits mobile, code, password and the install channel. Both go through encryptRequest,
 * under the SEND_SMS and REGISTER tags. The loginToken from a REGISTER reply is passed straight to
 * ControllerUtils.handleLogin, and every reply is then forwarded to the listener.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.controller.common.AppController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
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

public class RegisterController extends BaseController {
    private BaseActivity context;
    public static final String SEND_SMS = "send";
    private static final String MOBILE = "mobile";
    public static final String REGISTER = "register";

    public RegisterController(BaseActivity context,
            CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void sendSms(final String mobile) {
        String mobAppId = AppContext.getInstance().getCachedAppId();
        // With no cached app id, AppController.initMobApp runs first and doSend continues from its
        // callback. If that fails, only a toast appears and no code is requested.
        if (StringUtils.isBlank(mobAppId)) {
            AppController c = new AppController(context);
            c.setCompleteListener(new CompleteListener() {
                @Override
                public void onComplete(CommonResult result, String method) {
                    doSend(mobile);
                }

                @Override
                public void onError(CommonResult result, String method) {
                    ViewUtils.showToast(result.getRetDesc());
                }
            });
            c.initMobApp();
        } else {
            doSend(mobile);
        }
    }

    private void doSend(String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        // Uses the same endpoint and tag as PasswordController's send, and only the type register
        // differs. The mobile is also attached as a controller variable.
        params.put("type", "register");
        sendRequest(encryptRequest(SEND_SMS, params).addControllerVariable(MOBILE, mobile),
                "https://api.sample.example/i/sms/send", new CommonResult());
    }

    public void register(String mobile, String smsCode, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("smsCode", smsCode);
        // The channel from Repository is sent under the key from, the same way weixin login does
        // it.
        params.put("from", Repository.getChannel());
        sendRequest(encryptRequest(REGISTER, params), "https://api.sample.example/i/user/register", new CommonResult());
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        if (REGISTER.equals(method)) {
            LoginToken loginToken = result.getRet("loginToken",
                    LoginToken.class);
            // The token is taken from the reply as it is. false marks this as not a token login,
            // which matches how LoginController uses the flag.
            ControllerUtils.handleLogin(context, loginToken, false);

        }
        // This runs for every tag, so the listener hears about both code sends and registrations.
        if (completeListener != null) {
            completeListener.onComplete(result, method);
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
