/*
 * Applies login results and logout to the shared AppContext and keeps the push-service alias in
 * step with the signed-in user. Both handleLogin and logout build the alias as "android_" plus the
 * user's bind alias, so the two must stay built the same way. checkLoginFail turns certain server
 * return codes into a logout.
 */
package com.cydaria.xiaoketang.util;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTServiceManager;
import com.igexin.sdk.PushManager;
import com.cydaria.xiaoketang.activity.user.LoginActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.model.LoginToken;

public class ControllerUtils {

    private static String APPKIND  = "android_";

    public static void handleLogin(Context cxt, LoginToken loginToken, boolean updateProductInfo) {
        // A null token changes nothing; a token without a user only clears the cached token to an
        // empty string.
        if (loginToken != null) {
            if (loginToken.getUser() != null) {
                AppContext.getInstance().setUser(loginToken.getUser());
                AppContext.getInstance().setCachedLoginToken(loginToken.getToken());
                PushManager.getInstance().bindAlias(cxt,APPKIND + loginToken.getUser().getBindAlias());
                /** 发送登录广播 */
                Intent intent = new Intent();
                // Sent after the user and token are stored, so receivers see the new login state.
                intent.setAction("com.cydaria.loan.intent.action.login");
                cxt.sendBroadcast(intent);
            } else {
                AppContext.getInstance().setCachedLoginToken("");
            }
        }
    }

    public static void logout() {
        User user = AppContext.getInstance().getUser();
        if (user != null) {
          // Unbinds before the user is cleared, because the bind alias is read from it.
          PushManager.getInstance().unBindAlias(GTServiceManager.context, APPKIND + user.getBindAlias(), true);
        }

        AppContext.getInstance().setUser(null);
        AppContext.getInstance().setCachedLoginToken("");
    }

    public static void checkLoginFail(CommonResult result, boolean bGotoLogin) {
        // Only return codes 214 to 217 trigger the logout; any other code leaves the session
        // untouched.
        if (result.getRetCode() == 214 || result.getRetCode() == 215
                || result.getRetCode() == 216 || result.getRetCode() == 217) {
            logout();
            if (bGotoLogin) {
                Context ctx = AppContext.getInstance().getContext();
                Intent intent = new Intent(ctx,LoginActivity.class);
                // The new-task flag lets startActivity work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }

}
