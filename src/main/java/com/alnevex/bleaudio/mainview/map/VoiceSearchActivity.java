/*
 * Shows POI search results for a spoken navigation destination, five per page, and opens
 * DirectRouteNaviActivity toward the entry picked by a tap or a spoken ordinal. The destination
 * comes from a sticky XwResEvent, which is delivered while onCreate registers with EventBus and
 * before initView starts the first PoiSearch in the saved city. A single AMap location fix
 * supplies the start point. Each result page rebuilds latLonPoints and, once a fix exists, runs a
 * DistanceSearch whose reply fills stringDistance beside poiItems for MapSearchAdapter. Paging by
 * buttons or by the spoken "下一页"/"上一页" keeps currentPage within 1..totalPageCount and repeats the
 * search.
 */
package com.alnevex.bleaudio.mainview.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.entity.NavAddressRessponse;
import com.alnevex.bleaudio.mainview.map.adapter.MapSearchAdapter;
import com.alnevex.bleaudio.mainview.msgevent.WeakUpEvent;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own callback for POI search results, location fixes, distance results and
 * list taps; all of them update fields shared with the adapter.
 */
public class VoiceSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, AMapLocationListener,DistanceSearch.OnDistanceSearchListener,AdapterView.OnItemClickListener {
    private Gson mGson;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_map_voice_search)
    ListView lvMapVoiceSearch;
    @BindView(R.id.tv_voice_serach_page)
    TextView tvVoiceSerachPage;
    @BindView(R.id.tv_map_voice_search_prompt)
    TextView tvMapVoiceSearchPrompt;
    @BindView(R.id.tv_map_search_pre)
    ImageView tvMapSearchPre;
    @BindView(R.id.tv_map_search_next)
    ImageView tvMapSearchNext;
    private String destination;
    private String currentCity;
    private List<PoiItem> poiItems = new ArrayList<>();
    private PoiSearch.Query query;
    private PoiResult poiResult;
    /**
     * One-based page number, passed to setPageNum on every query; paging changes it before the
     * search, so the page label shows it once that page's reply arrives.
     */
    private int currentPage = 1;
    private PoiSearch poiSearch;
    private MapSearchAdapter mapSearchAdapter;
    /**
     * Stays 0 until the first successful reply, so before then the next-page action only shows the
     * last-page toast.
     */
    private int totalPageCount;
    private int pageSize = 5;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * Null until a fix reports error code 0; until then no distances are requested and neither a
     * tap nor a spoken ordinal opens navigation.
     */
    private AMapLocation mCurrentLocation;
    private DistanceSearch distanceSearch;
    private List<DistanceItem> distanceResults;
    private ArrayList<String> stringDistance = new ArrayList<>();
    /**
     * Origins of the latest distance query, replaced by a new list on each result page so
     * onDistanceSearched can tell a reply for this page from an older one.
     */
    private List<LatLonPoint> latLonPoints;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first matters: EventBus hands the sticky XwResEvent to onXwResponseEvent
        // during register, so destination is set before initView reads it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_voice_search);
        ButterKnife.bind(this);
        initLocation();
        initDistanceSearch();
        initView();

        try {
            // Any exception from the voice engine is logged and the activity still opens.
            DDS.getInstance().getAgent().getTTSEngine().speak("请说第几个",1,"100",3);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        // Posted sticky so subscribers that register later still receive the latest WeakUpEvent.
        EventBus.getDefault().postSticky(new WeakUpEvent(false));
    }

    private void initDistanceSearch() {
        distanceSearch = new DistanceSearch(this);//一次算路，用于规划时所使用
        distanceSearch.setDistanceSearchListener(this);
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Only one fix is requested, so mCurrentLocation is set at most once per activity unless
        // that fix fails.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void initView() {
        // currentCity is read only here, so a city saved by onLocationChanged applies to searches
        // of a later instance; "重庆" is used when none was saved.
        currentCity = spInstance.getString("current_city","重庆");

        // With no destination no search runs, and the list and page label stay empty.
        if (!TextUtils.isEmpty(destination)) {
            tvTitle.setText("导航去："+destination);
            doSearchQuery(destination);
        }

        mapSearchAdapter = new MapSearchAdapter(this, poiItems,stringDistance);
        lvMapVoiceSearch.setAdapter(mapSearchAdapter);
        lvMapVoiceSearch.setOnItemClickListener(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onXwResponseEvent(XwResEvent xwResEvent){
        String task = xwResEvent.getTask();
        // Only the "导航" task sets the destination; list control commands with the same event type
        // are handled by receiveNav.
        if ("导航".equals(task)) {
            destination = xwResEvent.getContent();
        }
    }

    private void initDate(String rspData) {
        mGson = new Gson();
        NavAddressRessponse navAddressRessponse = mGson.fromJson(rspData, NavAddressRessponse.class);
        List<NavAddressRessponse.SlotsBean> slots = navAddressRessponse.getSlots();
        for (int i=0;i<slots.size();i++)  {
            NavAddressRessponse.SlotsBean slotsBean = slots.get(i);
            if ("to_loc".equals(slotsBean.getKey())) {
                destination = slotsBean.getTo_loc();
                LogUtils.d("navGoThere:"+slotsBean.getTo_loc());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client and, with the unregister, keeps callbacks and events from
        // reaching a finished activity.
        mLocationClient.onDestroy();
        EventBus.getDefault().unregister(VoiceSearchActivity.this);
    }

    protected void doSearchQuery(String keywords) {
        // The query is kept in a field so onPoiSearched can ignore replies to queries that paging
        // has already replaced.
        query = new PoiSearch.Query(keywords, "", currentCity);
        query.setPageSize(pageSize);
        LogUtils.d("currentPage:"+currentPage);
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // A reply is used only if it answers the current query; a late reply for an
                // earlier page is dropped silently.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    totalPageCount = poiResult.getPageCount();
                    tvVoiceSerachPage.setText(currentPage+"/"+totalPageCount);
                    // Both lists are the objects given to the adapter, so they are refilled in
                    // place before notifyDataSetChanged.
                    poiItems.clear();
                    poiItems.addAll(poiResult.getPois());
                    // the previous page's distances don't belong to these rows
                    stringDistance.clear();

                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    if (!poiItems.isEmpty()) {
                        LogUtils.d(poiItems.size() + poiItems.get(0).getAdName()+",getPoiId:"+poiItems.get(0).getPoiId()+",poiItemsSize:"+poiItems.size()+"|"+poiItems.get(0).getLatLonPoint());
                    }
                    if (poiItems != null && poiItems.size() > 0) {
                        latLonPoints = new ArrayList<>();
                        for (int i=0;i<poiItems.size();i++) {
                            latLonPoints.add(poiItems.get(i).getLatLonPoint());
                        }
                        // Without a fix the rows show no distances, and this page's distances are
                        // never requested later.
                        if (mCurrentLocation != null) {
                            distanceSearch(latLonPoints,new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        }
                        mapSearchAdapter.notifyDataSetChanged();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        LogUtils.d("suggestionCities:"+suggestionCities);
                    } else {
                        ToastUtils.showShort("对不起，没有搜索到相关数据！");
                    }

                }
            } else {
                ToastUtils.showShort("对不起，没有搜索到相关数据！");
            }
        } else {
            // Failed searches show only the raw result code.
            ToastUtils.showShort("rCode"+rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                LogUtils.d("---onLocationChanged---success");
                mCurrentLocation = aMapLocation;
                spInstance.put("current_city",aMapLocation.getCity());
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
              Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * The POIs are the origins and the device position is the single destination, so one query
     * returns a distance for each result row.
     */
    private void distanceSearch(List<LatLonPoint> latLonPoints,LatLonPoint dest) {
        LogUtils.d("doDistanceSearch："+latLonPoints.size());

        DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();

        /**
         *设置起点坐标列表
         */
        distanceQuery.setOrigins(latLonPoints);
        distanceQuery.setDestination(dest);
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int rCode) {
        LogUtils.d("---onDistanceSearched---distanceResult："+distanceResult +rCode);
        // A failed search leaves the rows without distances, and a reply for an earlier page is
        // dropped, as its distances belong to other rows.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || !distanceResult.getDistanceQuery().getOrigins().equals(latLonPoints)) {
            return;
        }
        distanceResults = distanceResult.getDistanceResults();
        stringDistance.clear();
        for (int j=0;j<distanceResults.size();j++) {
            // Metres to kilometres with one decimal: for example 12345 m gives 123.45, which
            // rounds to 123 and becomes 12.3, shown as "12.3km".
            double distance = Math.round(distanceResults.get(j).getDistance()/100.0) / 10.0;
            stringDistance.add(distance+"km");
        }

        // stringDistance is filled in the order of the returned items, and the adapter pairs it
        // with poiItems by position.
        mapSearchAdapter.notifyDataSetChanged();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before the first fix there is no start point, so a tap opens nothing.
        if (mCurrentLocation == null) {
            return;
        }
        Intent intent = new Intent(this, DirectRouteNaviActivity.class);
        intent.putExtra("gps", true);
        intent.putExtra("start", new NaviLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        // position indexes poiItems directly, so the list rows and poiItems must stay in the same
        // order.
        intent.putExtra("end", new NaviLatLng(poiItems.get(position).getLatLonPoint().getLatitude(), poiItems.get(position).getLatLonPoint().getLongitude()));
        startActivity(intent);
    }

    @OnClick({R.id.iv_back, R.id.tv_map_search_next, R.id.tv_map_search_pre})
    public void onViewClicked(View view) {
        // Paging is bounded by the reply's page count: from page 3 of 3, next only shows a toast,
        // and from page 1, previous does the same.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_map_search_next:
                if (currentPage < totalPageCount) {
                    currentPage++;
                    doSearchQuery(destination);
                } else {
                    ToastUtils.showShort("已是最后一页");
                }
                break;
            case R.id.tv_map_search_pre:
                if (currentPage > 1) {
                    currentPage--;
                    doSearchQuery(destination);
                } else {
                    ToastUtils.showShort("已经是第一页");
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNav(XwResEvent xwResEvent) {
        LogUtils.d("语音导航获取到数据");
        if (xwResEvent != null) {
            // Only list control commands are handled here; the "导航" destination event is taken by
            // onXwResponseEvent.
            if (xwResEvent.getTask().equals("导航列表控制")) {
                // The five spoken ordinals map to 1..5, matching pageSize, so an ordinal picks an
                // entry on the page currently shown; 0 means no ordinal matched. An ordinal past the
                // entries shown, or one before the first fix, picks nothing.
                int index = 0;
                String content = xwResEvent.getContent();
                switch (content) {
                    case "第一个":
                        index = 1;
                        break;
                    case "第二个":
                        index = 2;
                        break;
                    case "第三个":
                        index = 3;
                        break;
                    case "第四个":
                        index = 4;
                        break;
                    case "第五个":
                        index = 5;
                        break;
                }
                // For example "第三个" gives index 3, so entry 2 of this page opens, and only if the
                // page has at least three entries and a fix exists; an unmatched phrase leaves
                // index 0 and falls through to the paging and cancel checks.
                if (index > 0 && index <= poiItems.size() && mCurrentLocation != null) {
                    Intent intent = new Intent(this, DirectRouteNaviActivity.class);
                    intent.putExtra("gps", true);
                    intent.putExtra("start", new NaviLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    intent.putExtra("end", new NaviLatLng(poiItems.get(index-1).getLatLonPoint().getLatitude(), poiItems.get(index-1).getLatLonPoint().getLongitude()));
                    startActivity(intent);
                    // The search screen closes once navigation starts, so going back does not
                    // return to it.
                    finish();
                    try {
                        // Ends the voice dialog after a pick; if the voice SDK is not ready, the
                        // exception is only printed and navigation still proceeds.
                        DDS.getInstance().getAgent().stopDialog();
                    } catch (DDSNotInitCompleteException e) {
                        e.printStackTrace();
                    }
                } else if ("下一页".equals(content)) {
                    if (currentPage < totalPageCount) {
                        currentPage++;
                        doSearchQuery(destination);
                    } else {
                        ToastUtils.showShort("已是最后一页");
                    }
                } else if ("上一页".equals(content)) {
                    if (currentPage > 1) {
                        currentPage--;
                        doSearchQuery(destination);
                    } else {
                        ToastUtils.showShort("已经是第一页");
                    }
                } else if ("取消".equals(content)) {
                    // A spoken cancel closes the list without starting navigation.
                    finish();
                }
            }
        }
    }
}
