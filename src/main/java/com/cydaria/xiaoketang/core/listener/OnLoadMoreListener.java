/*
 * Called when a list needs its next page of data.
 */
package com.cydaria.xiaoketang.core.listener;

public interface OnLoadMoreListener {

    public void onLoad();
}
