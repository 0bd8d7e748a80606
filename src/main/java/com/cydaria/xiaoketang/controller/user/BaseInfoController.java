/*
 * Updates the signed-in user's profile: a name is sent as a plain POST, and an avatar image as a
 * byte upload tagged AVATAR. When no listener is set, onComplete copies the returned values into
 * the cached AppContext user and closes the owning activity. When a listener is set, all of that
 * is left to the listener.
 */
package com.cydaria.xiaoketang.controller.user;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseInfoController extends BaseController {
    private BaseActivity context;
    /**
     * An instance field, compared with each reply's method to tell avatar uploads apart from name
     * updates.
     */
    private String AVATAR ="avatar";
    
    public BaseInfoController(BaseActivity context) {
        this.context = context;
    }

    public BaseInfoController(BaseActivity context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void commitName(String name) {
        Map<String, String> params = new HashMap<>();
        // An empty name only shows a toast and sends nothing.
        if (ValidateUtil.isEmpty(name)) {
            ViewUtils.showToast("请您填写正确的姓名");
        } else {
            params.put("name", name);
            // Sent without a tag. onComplete treats any reply whose method is not AVATAR as a name
            // update.
            sendRequest(postRequest(params), "https://api.sample.example/i/user/commitInfo",  new CommonResult());
        }
    }

    public void commitAvatar(File file) {
        sendRequest(postBytesRequest(AVATAR,file), "https://api.sample.example/i/user/avatar",  new CommonResult());
    }
    @Override
    public void onComplete(CommonResult result, String method) {
        if (completeListener != null) {
            completeListener.onComplete(result, method);
        }else{
            User user = AppContext.getInstance().getUser();
            if (user != null) {
                if (AVATAR.equals(method)) {
                    String avatarUrl = result.getRet("avatarUrl", String.class);
                    if (StringUtils.isNotBlank(avatarUrl)) {
                        user.setAvatar(avatarUrl);
                    }
                } else {
                    User tempUser = result.getRet("user", User.class);
                    if (tempUser != null) {
                        user.setName(tempUser.getName());
                        user.setGender(tempUser.getGender());
                    }
                }

            }
            // The activity finishes even when no user is cached or the reply had nothing to copy.
            context.finish();
        }
    }
    @Override
    protected Context getContext() {
        return context;
    }
}
