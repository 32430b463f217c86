/*
 * Adapts a list of AMap PoiItem search results for a list view, showing each point's title, its
 * area name and a distance string. The distance is read from a parallel list at the same index.
 * getView inflates search_list_item only when no recycled view is supplied. It keeps the looked-up
 * TextViews in a ViewHolder tag for reuse.
 */
package com.alnevex.bleaudio.mainview.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.alnevex.bleaudio.R;

import java.util.ArrayList;
import java.util.List;

public class MapSearchAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<PoiItem> poiItems;
    private ArrayList<String> stringDistance;

    public MapSearchAdapter(Context context, List<PoiItem> poiItems,ArrayList<String> stringDistance) {
        this.layoutInflater = LayoutInflater.from(context);
        this.poiItems = poiItems;
        this.stringDistance = stringDistance;
    }

    @Override
    public int getCount() {
        return poiItems != null ? poiItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return poiItems != null ? poiItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.search_list_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.search_item_title);
            vh.district = (TextView) convertView.findViewById(R.id.search_item_district);
            vh.distance = (TextView) convertView.findViewById(R.id.search_item_distance);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // With a null result list, the row is returned without any text changes.
        if (poiItems != null) {
            vh.title.setText(poiItems.get(position).getTitle());
            vh.district.setText(poiItems.get(position).getAdName());
            // Distance text is set only when the distance list has entries. Row n then reads entry
            // n, so that list must hold at least as many entries as there are results.
            if(stringDistance.size()>0){
                vh.distance.setText(stringDistance.get(position));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView district;
        TextView distance;
    }
}
