/*
 * Adapter base that keeps its own copy of the item list, which may be null, and answers count,
 * item and id from it, leaving getView to subclasses. setData copies the list it is given, so
 * later changes to the caller's list do not reach the adapter, and appendData adds to that copy.
 * Neither calls notifyDataSetChanged, so the caller must do so after changing data.
 */
package com.up91.common.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list that may be null; subclasses only write getView.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    private final Context mContext;
    private List<T> mData;

    public SimpleListAdapter(Context context, List<T> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setData(data);
    }

    protected Context getContext() {
        return mContext;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Returns the internal copy itself, so changes made through it show in the adapter.
     */
    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // Null stays null instead of becoming empty; getCount then reports 0.
        mData = data == null ? null : new ArrayList<T>(data);
    }

    public void appendData(List<T> data) {
        if (mData == null) {
            // With no list yet, appending acts as setData and copies the input.
            setData(data);
        } else if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are replaced or removed.
        return position;
    }
}
