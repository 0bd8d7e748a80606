/*
 * Fetches the welfare index and the per-category lists through getRequest, with client=0 in the
 * query string. Each request is tagged INDEX or LIST. onComplete forwards a result to the listener
 * only when its method is one of those two names. The listener can be supplied through the
 * constructor or the setter.
 */
package com.cydaria.xiaoketang.controller.welfare;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

public class WelfareController extends BaseController {

    private static final String INDEX = "index";
    private static final String LIST = "list";
    private String tempToken;
    private Context context;

    public WelfareController(Context context) {
        this.context = context;
    }

    public WelfareController(Context context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void queryIndex() {
        CommonRequest request = getRequest(INDEX, "client=0");
        sendRequest(request, "https://edu.app.example/welfare/index", new CommonResult());
    }

    public void queryList(String categoryId) {
        // categoryId is concatenated without encoding, so a null id yields "categoryId=null".
        CommonRequest request = getRequest(LIST, "client=0&categoryId=" + categoryId);
        sendRequest(request, "https://edu.app.example/welfare/list", new CommonResult());
    }

    @Override
    public void onComplete(CommonResult ret, String method) {
        // Results for any other method name are dropped silently.
        if (INDEX.equals(method) || LIST.equals(method)) {
            if (completeListener != null) {
                completeListener.onComplete(ret, method);
            }
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

}
