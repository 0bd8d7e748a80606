/*
 * Callback that gates requests through a lock and unlock pair and receives each finished request's
 * CommonResult and action.
 */
package com.cydaria.xiaoketang.core.listener;

import com.cydaria.xiaoketang.core.http.model.CommonResult;

public interface ServiceListener {

    
    /**
     * 是否锁定请求
     * @return
     */
    public boolean lockRequest();
    
    /**
     * 解锁请求，允许执行请求
     */
    public void unlockRequest();
    
    /**
     * 请求完成回调
     */
    public void complete(CommonResult commonResult, String action);
    
}
