/*
 * Receives the push messages the push SDK delivers: the SDK base class handles each intent first,
 * then its action is logged.
 */
package com.cydaria.xiaoketang.push;

import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;

/**
 * 个推消息接收服务：注册给推送 SDK（PushManager.registerPushIntentService），SDK 把消息交到这里
 */
public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent logs "null" rather than throwing.
        Log.d(TAG, "push message " + (intent == null ? null : intent.getAction()));
    }
}
