/*
 * Submits an application form (name, age, product id) as a POST tagged COMMIT and reports the
 * outcome. Blank or null fields are left out of the body rather than sent empty. onComplete shows
 * a success toast before forwarding. onError decides which failures get a toast, and it always
 * forwards to the listener.
 */
package com.cydaria.xiaoketang.controller.information;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BaseController;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class InformationController extends BaseController {
    private Context context;
    public static final String COMMIT = "commit";

    public InformationController(Context context) {
        this.context = context;
    }

    public InformationController(Context context,
                                 CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    public void commit(String name, String age, Long productId) {
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isNotBlank(name)) {
            params.put("name", name);
        }
        if (StringUtils.isNotBlank(age)) {
            params.put("age", age);
        }
        if (productId != null) {
            // String concatenation turns the Long into its decimal text, so 42 becomes "42".
            params.put("productId", productId + "");
        }
        CommonRequest request = postRequest(COMMIT, params);
        sendRequest(request, "https://api.sample.example/i/apply/commit", new CommonResult());
    }

    @Override
    public void onComplete(CommonResult result, String method) {
        if (COMMIT.equals(method)) {
            // The toast is shown for every COMMIT reply, even when no listener is set.
            ViewUtils.showToast("领取成功！");

            if (completeListener!= null) {
                completeListener.onComplete(result, method);
            }
        }
    }

    @Override
    protected Context getContext() {
        return this.context;
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    protected void onError(CommonResult result,String method) {
        // Return codes 214 and 411 get no toast, while every other error shows the server's
        // description. The listener still receives all errors, including those two codes.
        if (result.getRetCode()!=214
        &&result.getRetCode()!=411) {
            ViewUtils.showToast(result.getRetDesc());
        }
        if (completeListener != null) {
            completeListener.onError(result,method);
        }
    }
}
