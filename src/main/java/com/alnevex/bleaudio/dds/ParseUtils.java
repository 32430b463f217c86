package com.alnevex.bleaudio.dds;

import com.alnevex.bleaudio.mainview.entity.XmlyDianTaiEnity;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 解析语音 dm.output 数据 {"dm":{"task":…,"intentName":…,"widget":{…},"command":{…}},"nlu":{…}}
 * <pre>
 * dm.task   dm.intentName                                      getTask  结果
 * 主页      返回主页 (getDMIntent 1)                              0      语音主页
 * 打电话    打电话; command.param.name 联系人 / .number 号码        1      CallFragment 拨号
 * 天气      查询天气; widget.cityName, widget.content[] 每日天气    2      WeatherActivity
 * 电台      播放电台; widget.content[] title/subTitle/imageUrl/linkUrl  3  喜马拉雅电台列表
 * 导航      导航, 周边搜索, 提供地址, 搜索美食; widget 搜索结果      4      DuiVoiceSearchActivity
 * 导航      sys.用户选择, sys.确认, sys.取消                         5      导航列表中的后续对话
 * (任意)    command.api "navi", command.param.quit "true"           5      退出导航列表
 * 音乐      开始歌曲 暂停歌曲 上一曲 下一曲 静音 取消静音 增大声音 降低声音  6  音乐控制
 * 本地音乐  播放本地音乐                                           7      本地音乐
 * 其他 / 不是这种数据                                             -1     只上报行为
 * </pre>
 */
public class ParseUtils {

    private static final List<String> TASKS = Arrays.asList("主页", "打电话", "天气", "电台", "导航", null, "音乐", "本地音乐");

    private static JSONObject dm(String data) {
        try {
            return new JSONObject(data).getJSONObject("dm");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static int getTask(String data) {
        JSONObject dm = dm(data);
        JSONObject command = dm.optJSONObject("command");
        if (command != null && "navi".equals(command.optString("api"))) {
            return 5;
        }
        int task = TASKS.indexOf(dm.optString("task"));
        return task == 4 && dm.optString("intentName").startsWith("sys.") ? 5 : task;
    }

    public static int getDMIntent(String data) {
        return "返回主页".equals(getVdmIntent(data)) ? 1 : 0;
    }

    public static String getVdmIntent(String data) {
        return dm(data).optString("intentName");
    }

    public static XmlyDianTaiEnity getXmlyDianTaiEnity(String data) {
        try {
            return new Gson().fromJson(dm(data).getJSONObject("widget").toString(), XmlyDianTaiEnity.class);
        } catch (Exception e) {
            return new XmlyDianTaiEnity();
        }
    }
}
