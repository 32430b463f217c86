/*
 * Shows the places found by a voice search and starts navigation to the one the user picks.
 * Dialogue results arrive as sticky JsonDuiData events on the main thread. They are parsed with
 * Gson into a list of up to five rows and drive search, pick, confirm, page-turn, cancel and quit
 * handling. A one-shot location request stores the current position as the start point, and both
 * navigation paths do nothing until that fix exists. Tapping a row opens DirectRouteNaviActivity
 * directly, while a voice pick or confirm goes through startAMapNavi. startAMapNavi records the
 * destination, uploads a behavior record and opens CalculateRouteActivity, and either path then
 * finishes this page.
 */
package com.alnevex.bleaudio.mainview.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.ParseUtils;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.adapter.DefaultAdapter;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.entity.DuiMapNavQuitRs;
import com.alnevex.bleaudio.mainview.entity.DuiVoiceNavRs;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirVoiceAssit;
import com.alnevex.bleaudio.mainview.map.adapter.DuiMapSearchAdapter;
import com.alnevex.bleaudio.mainview.msgevent.JsonDuiData;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对话交互页面 智能推荐
 */

public class DuiVoiceSearchActivity extends BaseActivity implements AMapLocationListener {

    /**
     * ButterKnife fills these view fields during the bind call in onCreate, so they are null
     * before that point.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_righticon)
    ImageView ivRighticon;
    @BindView(R.id.rv_map_voice_search)
    RecyclerView rvMapVoiceSearch;
    @BindView(R.id.tv_map_voice_search_prompt)
    TextView tvMapVoiceSearchPrompt;
    @BindView(R.id.tv_map_search_pre)
    ImageView tvMapSearchPre;
    @BindView(R.id.tv_map_search_next)
    ImageView tvMapSearchNext;
    @BindView(R.id.tv_voice_serach_page_current)
    TextView tvVoiceSerachPageCurrent;
    @BindView(R.id.tv_voice_serach_page_totle)
    TextView tvVoiceSerachPageTotle;

    private MyBaseAdapter<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> myBaseAdapter;
    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than reassigned, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<DuiVoiceNavRs.DmBean.WidgetBean.ContentBean> contentList = new ArrayList<>();

    private DuiVoiceNavRs.DmBean navDate;
    private int currentPage;
    private int totalPages;
    private Intent varTextIntent;
    private String varText;
    /**
     * Set to 1 only when the latest search returned exactly one result, and reset to 0 at the
     * start of every new search.
     */
    private int findAddressCount;
    private String nluInput;
    /**
     * Title of the last row that was highlighted. startAMapNavi copies it into
     * MyConstants.destAddress and reports it in the behavior upload.
     */
    private String desAddress;
    private DuiMapSearchAdapter duiMapSearchAdapter;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    //定位蓝点有关
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * Last successful fix. It stays null until the first successful callback, and both the tap
     * path and startAMapNavi return early while it is null.
     */
    private AMapLocation mCurrentLocation;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before setContentView and ButterKnife.bind means a sticky JsonDuiData can be
        // delivered while the views and the adapter are still null. That is why receiveDuiJson
        // checks the page counters and the adapter for null, and a pick only highlights a shown row.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dui_voice_search);
        ButterKnife.bind(this);

        initLocation();
        // Must run after ButterKnife.bind, because initView writes to the bound views straight
        // away.
        initView();
    }

    /**
     * 初始化定位客户端
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //定位间隔，单位是毫秒
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means success. Any other code only logs the error and leaves
            // mCurrentLocation as it was, so navigation stays blocked.
            if (amapLocation.getErrorCode() == 0) {
                LogUtils.d("---onLocationChanged---success");
                //可在其中解析amapLocation获取相应内容。
                mCurrentLocation = amapLocation;
                // spInstance comes from BaseActivity, and the city name is saved there under the
                // key current_city.
                spInstance.put("current_city", amapLocation.getCity());
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    private void initView() {
        // Reports an analytics event with id 0704 each time the view is set up.
        MobclickAgent.onEvent(this, "0704");

        tvTitle.setText("导航");
        // This local shadows the varText field, so the field is not set here. A non-null extra is
        // sent as a broadcast with its show/hide flag set to false.
        String varText = getIntent().getStringExtra("voiceSearchNav");
        if (varText != null) {
            if (varTextIntent == null) {
                varTextIntent = new Intent();
            }
            varTextIntent.setAction("broadcast_var_text");
            varTextIntent.putExtra("action_vars_text", varText);
            varTextIntent.putExtra("action_vars_text_show_hide", false);
            sendBroadcast(varTextIntent);
        }
        // If a sticky event arrived during registration, it set these counters while the views
        // were still null, so these writes are the first to show its page numbers.
        tvVoiceSerachPageCurrent.setText("" + currentPage);
        tvVoiceSerachPageTotle.setText("" + totalPages);

        // Any rows added to contentList by that early sticky event already appear when the adapter
        // is attached here.
        duiMapSearchAdapter = new DuiMapSearchAdapter(contentList);
        rvMapVoiceSearch.setLayoutManager(new LinearLayoutManager(this));
        rvMapVoiceSearch.setAdapter(duiMapSearchAdapter);

        duiMapSearchAdapter.setOnItemClickListener(new DefaultAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int type, Object data, int position) {
                duiMapSearchAdapter.setSelectedClor(position);
                try {
                    // Stops the running voice dialog, so no further speech results act on this
                    // page after a tap. If the engine has not finished initializing, the exception
                    // is only printed and the tap carries on.
                    DDS.getInstance().getAgent().stopDialog();
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                }

                desAddress = contentList.get(position).getTitle();
                MyConstants.navType = "navByVoice";
                // The coordinates arrive as strings and are parsed with Double.parseDouble below,
                // which throws on a value that is not numeric.
                String latitude = contentList.get(position).getParameters().getLatitude();
                String longitude = contentList.get(position).getParameters().getLongitude();

                // 尚未定位成功时没有起点，无法导航
                if (mCurrentLocation == null) {
                    return;
                }
                Intent intent = new Intent(DuiVoiceSearchActivity.this, DirectRouteNaviActivity.class);
                intent.putExtra("gps", true);
                intent.putExtra("start", new NaviLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                intent.putExtra("end", new NaviLatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                DuiVoiceSearchActivity.this.startActivity(intent);
                // Finishing means Back from the navigation screen does not return to this list.
                finish();
            }
        });
    }

    /**
     * eventBus取消注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client that initLocation created and started.
        mLocationClient.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the most recently posted JsonDuiData is delivered as
     * soon as the activity registers, even if it was posted before the activity existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveDuiJson(JsonDuiData duiEvent) {
        LogUtils.d("---receiveDuiJson---jsonDuiData:" + duiEvent.getDuiData().toString());
        if (!TextUtils.isEmpty(duiEvent.getDuiData())) {

            // Task 5 is checked only for a quit command. If the quit parameter is not "true",
            // handling falls through and the same JSON is parsed again below.
            if (5 == ParseUtils.getTask(duiEvent.getDuiData())) {
                LogUtils.d("---receiveNav---" + ParseUtils.getTask(duiEvent.getDuiData()));
                DuiMapNavQuitRs duiMapNavQuitRs = mGson.fromJson(duiEvent.getDuiData(), DuiMapNavQuitRs.class);
                DuiMapNavQuitRs.DmBean dmQuit = duiMapNavQuitRs.getDm();
                if (dmQuit.getCommand() != null && "navi".equals(dmQuit.getCommand().getApi())) {
                    if ("true".equals(dmQuit.getCommand().getParam().getQuit())) {
                        finish();
                        return;
                    }
                }
            }

            // The intent name in this second parse chooses the branch: a search, a user choice, a
            // confirm or a cancel.
            DuiVoiceNavRs duiVoiceNavRs = mGson.fromJson(duiEvent.getDuiData(), DuiVoiceNavRs.class);
            DuiVoiceNavRs.DmBean dmBean = duiVoiceNavRs.getDm();

            // Any of the four search intents replaces the whole list and resets the page counters
            // from the widget.
            if ("导航".equals(dmBean.getIntentName())
                    || "周边搜索".equals(dmBean.getIntentName())
                    || "提供地址".equals(dmBean.getIntentName())
                    || "搜索美食".equals(dmBean.getIntentName())) {
                varText = duiEvent.getVarText();
                nluInput = duiVoiceNavRs.getNlu().getInput();
                currentPage = dmBean.getWidget().getCurrentPage();
                totalPages = dmBean.getWidget().getTotalPages();
                navDate = dmBean;
                findAddressCount = 0;
                // With five or more results only the first five are shown, and the widget's page
                // counts are kept. Otherwise every result is shown and totalPages is forced to 1.
                // For example, three results give three rows on page 1 of 1.
                if (dmBean.getWidget().getCount() >= 5) {
                    //搜索结果不少于5个，只显示前5个
                    contentList.clear();
                    contentList.add(dmBean.getWidget().getContent().get(0));
                    contentList.add(dmBean.getWidget().getContent().get(1));
                    contentList.add(dmBean.getWidget().getContent().get(2));
                    contentList.add(dmBean.getWidget().getContent().get(3));
                    contentList.add(dmBean.getWidget().getContent().get(4));

                } else {
                    if (dmBean.getWidget().getCount() == 1) {
                        // A single result lets a later confirm pick row 0 without the user naming
                        // a row.
                        findAddressCount = 1;
                    }
                    contentList.clear();
                    contentList.addAll(dmBean.getWidget().getContent());
                    totalPages = 1;
                }

                if (tvVoiceSerachPageCurrent != null) {
                    tvVoiceSerachPageCurrent.setText("" + currentPage);
                }
                if (tvVoiceSerachPageTotle != null) {
                    tvVoiceSerachPageTotle.setText("" + totalPages);
                }

            } else if ("sys.用户选择".equals(dmBean.getIntentName())) {
                // A "selected" data source means the user chose a row, and "api" means a page
                // turn.
                if ("selected".equals(dmBean.getWidget().getDataSource())) {
                    //用户选择
                    DuiVoiceNavRs.NluBean nluBean = duiVoiceNavRs.getNlu();
                    // The choice is read from the second slot of the request semantics, at index
                    // 1.
                    String selectedPoi = nluBean.getSemantics().getRequest().getSlots().get(1).getValue();
                    // "#1" highlights and names the fifth row (index 4). Numbers 1 to 5 map to
                    // rows 0 to 4. A row that isn't shown, any other number or a non-numeric value
                    // leaves the highlight and desAddress unchanged, but navigation below still
                    // starts.
                    if ("#1".equals(selectedPoi)) {
                        if (contentList.size() > 4) {
                            duiMapSearchAdapter.setSelectedClor(4);
                            desAddress = contentList.get(4).getTitle();
                        }
                    } else {
                        int i = 0;
                        try {
                            i = Integer.valueOf(selectedPoi);
                        } catch (NumberFormatException e) {
                            // i stays 0, which picks no row
                        }
                        if (i > 0 && i <= contentList.size()) {
                            duiMapSearchAdapter.setSelectedClor(i - 1);
                            desAddress = contentList.get(i - 1).getTitle();
                        }
                    }

                    // The route target comes from the command's coordinates, not from the
                    // highlighted row.
                    String latitude = dmBean.getCommand().getParam().getLat();
                    String longitude = dmBean.getCommand().getParam().getLng();

                    //开始导航到所选地点
                    startAMapNavi(mCurrentLocation, new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)));

                } else if ("api".equals(dmBean.getWidget().getDataSource())) {
                    //翻页，每页显示5个
                    currentPage = dmBean.getWidget().getCurrentPage();
                    totalPages = dmBean.getWidget().getTotalPages();
                    contentList.clear();
                    // Each page holds up to five entries from the widget content. Page n uses
                    // indices (n-1)*5 to (n-1)*5+4, ending early at the content's end, so page 3
                    // of 12 shows entries 10 and 11.
                    for (int i = (currentPage - 1) * 5; i < currentPage * 5 && i < dmBean.getWidget().getContent().size(); i++) {
                        // Rows are taken from the full widget content, so the page window is
                        // applied here rather than by the service.
                        contentList.add(dmBean.getWidget().getContent().get(i));
                    }

                    if (tvVoiceSerachPageCurrent != null) {
                        tvVoiceSerachPageCurrent.setText("" + currentPage);
                    }
                    if (tvVoiceSerachPageTotle != null) {
                        tvVoiceSerachPageTotle.setText("" + totalPages);
                    }
                }

            } else if ("sys.确认".equals(dmBean.getIntentName())) {
                // findAddressCount is set only when the latest search returned exactly one result.
                // Otherwise the previous desAddress is reported as the destination.
                if (findAddressCount == 1) {
                    // Highlights and names the only result, because the confirm carries no row
                    // number.
                    duiMapSearchAdapter.setSelectedClor(0);
                    desAddress = contentList.get(0).getTitle();
                }
                // As with a pick, the destination coordinates come from the command's parameters.
                String latitude = dmBean.getCommand().getParam().getLat();
                String longitude = dmBean.getCommand().getParam().getLng();
                startAMapNavi(mCurrentLocation, new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)));

            } else if ("sys.取消".equals(dmBean.getIntentName())) {
                // A cancel intent closes the page without navigating.
                finish();

            }
            // This refresh runs for every non-empty event, including intents that match no branch
            // above.
            if (duiMapSearchAdapter != null) {
                duiMapSearchAdapter.notifyDataSetChanged();
            }
        }
    }


    @OnClick({R.id.iv_back, R.id.tv_map_search_pre, R.id.tv_map_search_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back closes the page without navigating.
                finish();
                break;
        }
    }


    /**
     * 接收显示主页面事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowVoiceMainEvent(ShowVoiceMainEvent showVoiceMainEvent) {
        // Because this subscription is also sticky, a stored event that still says true finishes
        // this page right after it registers in onCreate.
        LogUtils.d("---onShowVoiceMainEvent---" + showVoiceMainEvent.isShowVoiceMain());
        //是否返回 voice主页面
        if (showVoiceMainEvent.isShowVoiceMain()) {
            finish();
        }
    }

    private void startAMapNavi(AMapLocation start, LatLonPoint end) {
        if (mCurrentLocation == null) {
            return;
        }
        // Stores the destination and navigation type in static MyConstants fields, where other
        // code can read them.
        MyConstants.destAddress = desAddress;
        MyConstants.navType = "navByVoice";

        //上报行为
        UploadBehavirVoiceAssit uploadBehavirVoiceAssit = new UploadBehavirVoiceAssit();
        // The behavior record holds the user id, the destination title, the recognized input text,
        // the current time and the MyConstants coordinates, not the fix from mCurrentLocation.
        uploadBehavirVoiceAssit.setCatagray("bleapp_voice_asssit");

        UploadBehavirVoiceAssit.DataBean dataBean = new UploadBehavirVoiceAssit.DataBean();
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setAppName("导航");
        dataBean.setObject(desAddress);
        dataBean.setPrimitive(nluInput);
        dataBean.setProvider("思必驰语音云");
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(MyConstants.USER_LAT);
        dataBean.setLng(MyConstants.USER_LNG);

        ArrayList<UploadBehavirVoiceAssit.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);
        uploadBehavirVoiceAssit.setData(dataBeans);
        // Sends the record as Gson JSON, together with the user token and the current time in
        // milliseconds as a string.
        MyUtils.sendUserBehavior(this, MyConstants.USER_TOKEN, "" + TimeUtils.getNowMills(), mGson.toJson(uploadBehavirVoiceAssit));

        Intent calculateRuteActivityIntent = new Intent(this, CalculateRouteActivity.class);

        // The route starts at the stored fix and ends at the point passed in as end.
        calculateRuteActivityIntent.putExtra("start", new NaviLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        calculateRuteActivityIntent.putExtra("end", new NaviLatLng(end.getLatitude(), end.getLongitude()));

        startActivity(calculateRuteActivityIntent);
        // Finishing here keeps this list out of the back stack once the route screen opens.
        finish();
    }

}
