/*
 * Wraps the support SwipeRefreshLayout so that both the pull gesture and a call to refresh reach a
 * single RefreshListener, while finishRefresh hides the spinner.
 */
package com.cydaria.xiaoketang.core.widget.list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.cydaria.xiaoketang.R;

/**
 * 下拉刷新容器：包住一个可滚动的子 View，下拉到顶时通知 RefreshListener。
 */
public class RefreshableView extends SwipeRefreshLayout {

    private RefreshListener refreshListener;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.widget_accent);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On the gesture path the layout shows the spinner itself, so only the listener
                // needs calling.
                notifyRefresh();
            }
        });
    }

    /**
     * 显示刷新状态并通知监听器去加载数据
     */
    public void refresh() {
        // setRefreshing(true) alone does not fire OnRefreshListener, so the listener is called
        // here directly.
        setRefreshing(true);
        notifyRefresh();
    }

    /**
     * 数据加载结束，收起刷新状态
     */
    public void finishRefresh() {
        setRefreshing(false);
    }

    public void setRefreshEnabled(boolean enabled) {
        // Disabling the layout turns off the pull gesture.
        setEnabled(enabled);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }
}
