/*
 * Builds the whole weather screen in onCreate. The spoken text goes to the top line and the
 * widget's city name to the title view. Each content object becomes one row of a list that
 * WeatherAdapter displays.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.WeatherAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气：显示语音结果（extra "weatherData" 的 dm.widget：cityName 和 content 每日天气）和识别的文字（"varText"）
 */
public class WeatherActivity extends BaseActivity {

    @BindView(R.id.tv_weather_var)
    TextView tvWeatherVar;
    /**
     * Bound to tv_title, so the city name serves as the screen title.
     */
    @BindView(R.id.tv_title)
    TextView tvWeatherCity;
    @BindView(R.id.rv_weather)
    RecyclerView rvWeather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        ButterKnife.bind(this);
        tvWeatherVar.setText(getIntent().getStringExtra("varText"));
        // Rows are collected until the first failure. If content has three entries and the second
        // is not an object, one row is kept and the title switches to the no-data text.
        List<JSONObject> days = new ArrayList<>();
        try {
            JSONObject widget = new JSONObject(getIntent().getStringExtra("weatherData"))
                    .getJSONObject("dm").getJSONObject("widget");
            tvWeatherCity.setText(widget.optString("cityName"));
            JSONArray content = widget.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                days.add(content.getJSONObject(i));
            }
        } catch (Exception e) {
            // no extra (NullPointerException) or data without a weather widget (JSONException)
            tvWeatherCity.setText("没有天气数据");
        }
        // Set up after the try block, so the list exists even when parsing failed and days is
        // empty.
        rvWeather.setLayoutManager(new LinearLayoutManager(this));
        rvWeather.setAdapter(new WeatherAdapter(this, days));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
