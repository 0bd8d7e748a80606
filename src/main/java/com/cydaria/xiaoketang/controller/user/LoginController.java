/*
 * Signs a user in by password, cached login token or weixin code, and also fetches a temporary
 * token. Every request goes through encryptRequest with its own tag. Password login first makes
 * sure an app id is cached; if none is, it asks AppController to set one up and continues from
 * that callback. Any reply that carries a loginToken goes to ControllerUtils.handleLogin and then
 * to the listener, whatever its tag, and the temporary token is kept in tempToken for
 * getTempToken. Token-login failures go to ControllerUtils.checkLoginFail; all other failures go
 * to a toast and the listener.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.controller.common.AppController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.model.LoginToken;
import com.cydaria.xiaoketang.util.ControllerUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginController extends BaseController {
    private Context context;
    private String tempToken;
    private static final String LOGIN = "login";
    private static final String TOKEN_LOGIN = "token_login";
    private static final String WEIXIN_LOGIN = "weixin_login";
    private static final String GET_RESUME = "getResume";
    private static final String GET_TEMP_TOKEN = "get_temp_token";
    /**
     * Name of the controller variable that carries loginByToken's flag from the request through to
     * onError.
     */
    private static final String GOTO_LOGIN_ACTIVITY = "gotoLoginActivity";

    public LoginController(Context context) {
        this.context = context;
    }

    public LoginController(Context context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void login(final String mobile, final String password) {
        String mobAppId = AppContext.getInstance().getCachedAppId();
        // With no cached app id, the login waits for initMobApp. If that fails the user only sees
        // a toast, and no login request is sent.
        if (StringUtils.isBlank(mobAppId)) {
            AppController c = new AppController(context);
            c.setCompleteListener(new CompleteListener() {
                @Override
                public void onComplete(CommonResult result, String method) {
                    doLogin(mobile, password);
                }

                @Override
                public void onError(CommonResult result, String method) {
                    ViewUtils.showToast(result.getRetDesc());
                }
            });
            c.initMobApp();
        } else {
            doLogin(mobile, password);
        }
    }

    private void doLogin(String mobile, String password) {
        // Only the password format is checked before sending. The mobile number goes out without
        // any check.
        if (!ValidateUtil.verifyPasswdFormat(password)) {
            ViewUtils.showToast(context.getString(R.string.tips_login_password_error));
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            params.put("password", password);
            sendRequest(encryptRequest(LOGIN, params), "https://api.sample.example/i/user/login", new CommonResult());
        }
    }

    public void loginByToken(boolean gotoLoginActivity) {
        String token = AppContext.getInstance().getCachedLoginToken();
        // Does nothing when no login token is cached, so neither the listener nor checkLoginFail
        // is called.
        if (StringUtils.isNotBlank(token)){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            sendRequest(encryptRequest(TOKEN_LOGIN, params).addControllerVariable(GOTO_LOGIN_ACTIVITY, gotoLoginActivity),
                    "https://api.sample.example/i/user/tokenLogin", new CommonResult());
        }
    }
    
    public void weixinLogin(String code){
        // A blank code sends nothing. The channel from Repository is sent under the key from.
        if(StringUtils.isNotBlank(code)){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("code", code);
            params.put("from", Repository.getChannel());
            sendRequest(encryptRequest(WEIXIN_LOGIN, params), "https://api.sample.example/i/user/weixinLogin",
                    new CommonResult());
        }
        
    }
    public void queryTempToken() {
        String token = AppContext.getInstance().getCachedLoginToken();
        if (StringUtils.isNotBlank(token)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            sendRequest(encryptRequest(GET_TEMP_TOKEN, params), "https://api.sample.example/i/user/getTempToken",
                    new CommonResult());
        }
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        if (GET_TEMP_TOKEN.equals(method)) {
            // The whole ret value is cast to String and stored. getTempToken returns it, or null
            // until the first such reply arrives.
            tempToken = (String) result.getRet();
            if (completeListener != null) {
                completeListener.onComplete(result, method);
            }
        }
        
        // This runs for every reply, not only login tags. Any result that holds a loginToken
        // triggers handleLogin and a listener call, and replies without one are not forwarded
        // here, apart from the temp token above.
        LoginToken loginToken = result.getRet("loginToken",LoginToken.class);
        if (loginToken != null) {
                ControllerUtils.handleLogin(context, loginToken,
                        TOKEN_LOGIN.equals(method));
                if (completeListener != null) {
                    completeListener.onComplete(result, method);
                }
        }
    }

    @Override
    protected void onError(CommonResult result,String method) {
        if (TOKEN_LOGIN.equals(method)) {
            // The flag stored by loginByToken is read back and defaults to false when absent. The
            // listener is not told about token-login failures.
            ControllerUtils.checkLoginFail(result,result.getBooleanControllerVariable(GOTO_LOGIN_ACTIVITY, false));
        } else {
            ViewUtils.showToast(result.getRetDesc());
            if (completeListener != null) {
                completeListener.onError(result,method);
            }
        }
    }

    /**
     * 获取登录后token
     */
    public String getTempToken() {
        return tempToken;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener ;
    }
    
}
