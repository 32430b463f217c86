/*
 * Binds voice-navigation search results (ContentBean entries) into rows built from
 * dui_mapsearch_list_item and highlights one selected row. The DefaultAdapter base gets its holder
 * from getHolder and its layout from getLayoutId. onBindViewHolder lets the base bind first, then
 * sets the row's checked state from selectedItem.
 */
package com.alnevex.bleaudio.mainview.map.adapter;

import android.view.View;
import android.widget.TextView;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.BaseHolder;
import com.alnevex.bleaudio.mainview.adapter.DefaultAdapter;
import com.alnevex.bleaudio.mainview.entity.DuiVoiceNavRs;
import com.alnevex.bleaudio.mainview.view.ChoiceItemLayout;

import java.util.ArrayList;

public class DuiMapSearchAdapter extends DefaultAdapter<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> {

    protected OnRecyclerViewItemSelectedListener mOnItemSelectedListener = null;

    public DuiMapSearchAdapter(ArrayList<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> infos) {
        super(infos);
        this.infos = infos;
    }

    private ArrayList<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> infos;

    @Override
    public BaseHolder<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> getHolder(View v, int viewType) {

        return new DuiMapSearchHolder(v);
    }

    /**
     * Stores the highlighted index, then notifyDataSetChanged makes every row rebind, so the row
     * checked before is cleared by the else branch in onBindViewHolder.
     */
    public void setSelectedClor(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    /**
     * -1 matches no position, so no row is checked until setSelectedClor is called.
     */
    private int selectedItem = -1;


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.dui_mapsearch_list_item;
    }

    @Override
    public void onBindViewHolder(final BaseHolder<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The layout's root view must be a ChoiceItemLayout, or this cast throws
        // ClassCastException.
        ChoiceItemLayout chil = (ChoiceItemLayout) holder.itemView;
        // Both branches are needed because recycled rows keep their previous checked state.
        if (position == selectedItem) {
            chil.setChecked(true);
        } else {
            chil.setChecked(false);
        }

    }

    class DuiMapSearchHolder extends BaseHolder<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> {

        private final TextView num;
        private final TextView title;
        private final TextView district;

        public DuiMapSearchHolder(View itemView) {
            super(itemView);

            num = (TextView) itemView.findViewById(R.id.tv_map_search_num);
            title = (TextView) itemView.findViewById(R.id.search_item_title);
            district = (TextView) itemView.findViewById(R.id.search_item_district);

        }

        @Override
        public void setData(DuiVoiceNavRs.DmBean.WidgetBean.ContentBean data, int position) {

            title.setText(data.getTitle());
            district.setText(data.getSubTitle());
            // Shows a one-based number: position 0 displays "1", and position 4 displays "5".
            num.setText(position + 1 + "");
        }
    }

    /**
     * Stores the listener in the inherited click-listener field, not in mOnItemSelectedListener.
     */
    public void setOnItemeSlectedListener(DefaultAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemSelectedListener<T> {
        public void onItemClick(View view, int position, T data, int index);
    }
}
