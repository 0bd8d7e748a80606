/*
 * Adds a ListView and an empty-state area on top of the swipe-to-refresh container. Scrolling the
 * last row into view asks the load-more listener for the next page, unless a load is already
 * running, there is no more data, the list is empty or a refresh is in progress. finishRefresh and
 * setNoMoreData both run dataChanged, which clears loadingMore, notifies the adapter and hides the
 * empty area when rows exist.
 */
package com.cydaria.xiaoketang.core.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.CommonBaseAdapter;
import com.cydaria.xiaoketang.core.listener.OnLoadMoreListener;

/**
 * 可下拉刷新、滑到底自动加载更多的列表。
 * 调用方直接改动 adapter 的数据列表，finishRefresh 和 setNoMoreData 会通知 adapter 刷新显示。
 * 没有数据时显示 empty_text 和 refresh_nothing_button（默认点击重新刷新）。
 */
public class RefreshableListView extends RefreshableView {

    private final ListView listView;
    private final View emptyArea;
    private CommonBaseAdapter<?> adapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    /**
     * True from the moment a load-more request starts until dataChanged runs; it blocks repeat
     * requests from further scroll events.
     */
    private boolean loadingMore;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_refreshable_list_view, this, true);
        listView = (ListView) findViewById(R.id.widget_list_view);
        emptyArea = findViewById(R.id.widget_empty_area);
        findViewById(R.id.refresh_nothing_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row shows: first 10, visible 5 and
                // total 15 give 15 >= 15. A list with zero rows never triggers it.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setListAdapter(CommonBaseAdapter<?> adapter) {
        this.adapter = adapter;
        // Keep this the only way to set the adapter, because isEmpty and dataChanged read this
        // field, not the ListView's adapter.
        listView.setAdapter(adapter);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 是否已没有下一页；为 true 时滑到底不再加载更多
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        dataChanged();
    }

    /**
     * 一次加载（刷新或加载更多）结束：收起刷新状态，显示最新的数据。
     * 列表为空或 showEmpty 为 true 时显示空白提示。
     */
    public void finishRefresh(boolean showEmpty) {
        finishRefresh();
        dataChanged();
        // dataChanged has already hidden the area when rows exist; this line then shows it when
        // the list is empty, or when the caller forces it even over existing rows.
        emptyArea.setVisibility(showEmpty || isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public boolean canChildScrollUp() {
        // Tells the swipe container whether the list can still scroll toward its top; a pull
        // starts a refresh only when it cannot.
        return listView.canScrollVertically(-1);
    }

    private boolean isEmpty() {
        // Counts the adapter's rows only, so header views added with addHeaderView do not make the
        // list count as non-empty.
        return adapter == null || adapter.getCount() == 0;
    }

    private void dataChanged() {
        loadingMore = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!isEmpty()) {
            emptyArea.setVisibility(GONE);
        }
    }

    private void loadMore() {
        if (loadMoreListener == null || loadingMore || noMoreData || isEmpty() || isRefreshing()) {
            return;
        }
        // Set before the callback so that scroll events arriving during onLoad are ignored.
        loadingMore = true;
        loadMoreListener.onLoad();
        // onLoad 里调用的 finishRefresh 不算本次加载结束，等数据回来再说
        loadingMore = true;
    }
}
