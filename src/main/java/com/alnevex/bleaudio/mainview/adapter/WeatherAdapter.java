package com.alnevex.bleaudio.mainview.adapter;

/**
 * @描述 天气适配器
 */

public class WeatherAdapter {
}
