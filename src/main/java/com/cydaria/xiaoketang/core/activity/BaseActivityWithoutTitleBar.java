/*
 * Base screen that every page extends: onCreate makes the loading dialog and, when a subclass
 * names broadcast actions, registers an inner receiver that hands each matching broadcast to
 * onBroadcastReceive; onDestroy undoes both. setContentView(int) also looks up the head bar, and
 * the send and jump helpers wrap Context calls in an Intent.
 */
package com.cydaria.xiaoketang.core.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.widget.HeadBar;
import com.cydaria.xiaoketang.core.widget.LoadingProgress;

/**
 * 所有页面的基类：头部栏、加载框、页面跳转和广播收发。
 */
public class BaseActivityWithoutTitleBar extends FragmentActivity {

    /**
     * 布局中 id 为 head_bar 的头部栏，布局中没有时为 null
     */
    protected HeadBar headBar;
    /**
     * 加载中对话框
     */
    protected Dialog progressDialog;

    /**
     * Null when the screen listens to nothing, and again after onDestroy; onDestroy checks it to
     * decide whether to unregister.
     */
    private EventBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = LoadingProgress.createLoadingDialog(this);
        // Called right after super.onCreate, before the rest of a subclass's own onCreate runs, so
        // an override must not depend on fields set there; null or an empty array registers
        // nothing.
        String[] actions = getBroadcastReceiverIntents();
        if (actions != null && actions.length > 0) {
            broadcastReceiver = new EventBroadcastReceiver();
            broadcastReceiver.register(actions);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload fills headBar; a screen set up with setContentView(View) keeps it
        // null, and a head_bar view that is not a HeadBar throws ClassCastException.
        headBar = (HeadBar) findViewById(R.id.head_bar);
    }

    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            // Cleared so the receiver is unregistered only once; unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            broadcastReceiver = null;
        }
        if (progressDialog != null) {
            // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 打开另一个页面
     */
    public void jumpToActivity(Class<?> toPage) {
        startActivity(new Intent(this, toPage));
    }

    /**
     * 发送不带参数的广播
     */
    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * 发送带一个 long 参数的广播
     */
    public void sendBroadcast(String action, String key, long value) {
        Intent intent = new Intent(action);
        // The receiving side reads this value with getLongExtra(key, default).
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    /**
     * 本页面要接收的广播 action，默认不接收
     */
    protected String[] getBroadcastReceiverIntents() {
        return null;
    }

    /**
     * 收到 getBroadcastReceiverIntents 中的广播时调用
     */
    protected void onBroadcastReceive(Context context, Intent intent, String action) {
    }

    /**
     * 把 getBroadcastReceiverIntents 中的广播转给 onBroadcastReceive
     */
    protected class EventBroadcastReceiver extends BroadcastReceiver {

        public void register(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            // 这些广播都由本应用自己发出，所以不对其他应用开放
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this, filter);
            }
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceive(context, intent, intent.getAction());
        }
    }
}
