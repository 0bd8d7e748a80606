/*
 * Builds, but does not show, a titleless dialog from the loading layout on a transparent window;
 * callers must show and dismiss it themselves.
 */
package com.cydaria.xiaoketang.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.cydaria.xiaoketang.R;

/**
 * 加载中对话框
 */
public class LoadingProgress {

    /**
     * 创建一个显示转圈和“加载中”的对话框，点外面不会关闭
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_loading);
        // Only outside touches are blocked; cancelable keeps its default, so the back key can
        // still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
