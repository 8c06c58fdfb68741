/*
 * Base list adapter over a List that leaves row building to getItemView; the count, the items and
 * the ids all come from that list. data and list are always set together, in the constructor and
 * in setData, so both name the same list.
 */
package com.app.wantoutiao.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据为 List，子类在 getItemView 中生成每一行
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The caller's list itself is kept, so changes made through the caller's reference appear
     * after notifyDataSetChanged.
     */
    protected List<T> data;
    protected List<T> list;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(List<T> data, Context context) {
        this.data = data;
        this.list = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        this.data = data;
        this.list = data;
        // Replacing the list refreshes the view right away.
        notifyDataSetChanged();
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // A null list gives null; a position out of range still throws from List.get.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows move.
        return position;
    }
}
