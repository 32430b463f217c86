/*
 * Fills a list with map input tips, one row per Tip, showing its name, an address line and an
 * optional distance string. getView inflates item_adapter_inputtips only when no recycled view is
 * given. It keeps the child views in a Holder stored as the view's tag. Distances come from a
 * separate list, matched to tips by index.
 */
package com.alnevex.bleaudio.mainview.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.alnevex.bleaudio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示搜索
 */

public class InputTipsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Tip> mListTips;
	private ArrayList<String> stringDistance;

	public InputTipsAdapter(Context mContext, List<Tip> listTips,ArrayList<String> stringDistance) {
		this.mContext = mContext;
		this.mListTips = listTips;
		this.stringDistance = stringDistance;
	}

	@Override
	public int getCount() {
		// A null tip list gives an empty list rather than an error.
		return mListTips != null ? mListTips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListTips != null ? mListTips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_inputtips, null);
			mHolder.mName = (TextView) convertView.findViewById(R.id.name);
			mHolder.mAddress = (TextView) convertView.findViewById(R.id.adress);
			mHolder.mDistance = (TextView) convertView.findViewById(R.id.search_item_distance);
			mHolder.mMapLogo = (ImageView) convertView.findViewById(R.id.iv_map_location_logo);

			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		if (mListTips != null) {
			mHolder.mName.setText(mListTips.get(position).getName());
			String address = mListTips.get(position).getAddress();
			String distance = "";
			if (stringDistance != null) {
				// When the distance list is shorter than the tip list, rows past its end get empty
				// text. For example, 5 tips and 3 distances leave rows 3 and 4 blank.
				if (stringDistance.size() < mListTips.size()) {
					if (stringDistance.size()<=position){
						distance = "";
					}else {
						distance = stringDistance.get(position);
					}

				}else {
					distance = stringDistance.get(position);
				}
			}
			mHolder.mDistance.setText(distance);

			// A null or empty address falls back to the tip's district text.
			if (address != null && !address.equals("")) {
				mHolder.mAddress.setText(address);
			} else {
				mHolder.mAddress.setText(mListTips.get(position).getDistrict());
			}
		}
		return convertView;
	}


	class Holder {
		TextView mName, mAddress,mDistance;
		ImageView mMapLogo;
	}

}
