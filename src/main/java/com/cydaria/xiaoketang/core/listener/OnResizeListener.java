/*
 * Callback for a view's new and previous width and height.
 */
package com.cydaria.xiaoketang.core.listener;

/**
 * 接口：OnResizeListener<br>
 * 功能：视图变化监听接口<br>
 */
public interface OnResizeListener {

    public void onResize(int w, int h, int oldw, int oldh);
}
