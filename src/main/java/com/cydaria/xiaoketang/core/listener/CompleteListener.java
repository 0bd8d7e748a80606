/*
 * Callback pair that receives a CommonResult plus an action string on success or error.
 */
package com.cydaria.xiaoketang.core.listener;

import com.cydaria.xiaoketang.core.http.model.CommonResult;

public interface CompleteListener {

    public void onComplete(CommonResult commonResult, String action);

    public void onError(CommonResult commonResult, String action);

}
