/*
 * Base RecyclerView adapter that shows a list of items in rows built from one layout id, with an
 * optional header view placed at position 0. getItemCount, getItemViewType and onBindViewHolder
 * all test mHeaderView, so once a header is set, every list index is shifted down by one.
 * Subclasses fill each normal row in convert, which receives the item and its index in the list.
 */
package com.alnevex.bleaudio.mainview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @描述 一般适配器
 */

public abstract class MyBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Item count and view types both depend on this field, so set it before the list is shown or
     * refresh the adapter afterwards.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    private Context mContext;
    private int mLayoutId;
    private List<T> mList;
    private LayoutInflater inflater;
    private View mHeaderView;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    public MyBaseAdapter(Context context, int layoutId, List<T> list) {
        mContext = context;
        this.mLayoutId = layoutId;
        mList = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while a header view is set; every other
        // position is a normal row.
        return (mHeaderView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = BaseViewHolder.get(mHeaderView);
        } else {
            holder = BaseViewHolder.get(mContext, parent, mLayoutId);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (mHeaderView != null) {
            // With a header, adapter position 3 maps to list index 2, and that same index 2 is
            // what convert receives.
            convert(holder, mList.get(position - 1), (position - 1));
        } else {
            convert(holder, mList.get(position), position);
        }
    }


    @Override
    public int getItemCount() {

        return mHeaderView == null ? mList.size() : mList.size() + 1;
    }

    public abstract void convert(BaseViewHolder holder, T t, int position);
}
