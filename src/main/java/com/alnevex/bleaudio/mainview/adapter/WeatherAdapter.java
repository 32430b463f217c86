/*
 * Shows one row per day from a list of JSON objects, always using item_weather and never setting a
 * header.
 */
package com.alnevex.bleaudio.mainview.adapter;

import android.content.Context;

import com.alnevex.bleaudio.R;

import org.json.JSONObject;

import java.util.List;

/**
 * @描述 天气适配器，每行一天：{"date","weather","temperature","wind"}
 */

public class WeatherAdapter extends MyBaseAdapter<JSONObject> {

    public WeatherAdapter(Context context, List<JSONObject> days) {
        super(context, R.layout.item_weather, days);
    }

    @Override
    public void convert(BaseViewHolder holder, JSONObject day, int position) {
        holder.setText(R.id.tv_weather_date, day.optString("date"));
        // optString returns an empty string for a missing key, so a day without wind still shows
        // its weather followed by two spaces.
        holder.setText(R.id.tv_weather_desc, day.optString("weather") + "  " + day.optString("wind"));
        holder.setText(R.id.tv_weather_temp, day.optString("temperature"));
    }
}
