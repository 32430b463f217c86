/*
 * Item holder that fetches views by id on demand and remembers them per holder, so repeated binds
 * of a recycled row skip findViewById. setText and setImageUrl build on that lookup, and
 * setImageUrl loads the URL with Glide.
 */
package com.alnevex.bleaudio.mainview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * @描述 通用ViewHolder，缓存条目里找到的view
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();

    /**
     * Private, so holders come only from the two get factories.
     */
    private BaseViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseViewHolder get(View itemView) {
        return new BaseViewHolder(itemView);
    }

    public static BaseViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Inflated against parent to get its layout params but not attached, since RecyclerView
        // attaches item views itself.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    public void setImageUrl(int viewId, String url) {
        ImageView imageView = getView(viewId);
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
