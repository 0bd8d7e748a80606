/*
 * Base adapter for the list screens: subclasses implement only getView. This class keeps the
 * context, a LayoutInflater made from it and the rows, and answers count and item from the list.
 * Item ids are simply the positions, so an id follows the position, not the row's data.
 */
package com.cydaria.xiaoketang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Adapter 基类：持有 context、inflater 和数据列表（从不为 null）
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<T>();

    public CommonBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list itself, so callers may add rows to it; the list view is told about the change.
     */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Replaces the rows with a copy of the given list (null clears them) and redraws.
     */
    public void setDataList(List<T> dataList) {
        // A fresh list is built, so later changes the caller makes to its own list never reach the
        // adapter.
        this.dataList = new ArrayList<T>();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
