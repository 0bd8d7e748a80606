/*
 * A service with no code of its own; all its work comes from the push SDK, and the null binder
 * means it can be started but never bound.
 */
package com.cydaria.xiaoketang.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：交给推送 SDK 初始化用（PushManager.initialize），SDK 在其中运行，不提供绑定
 */
public class GeTuiService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
