/*
 * Lets the user type a place query and pick a result, then hands the choice back over EventBus.
 * Each text change starts an asynchronous input-tips request limited to the stored current city,
 * and the reply fills the list. Once a sticky location event has arrived, a route-distance request
 * also measures each tip's point against that location and fills stringDistance for the rows.
 * Picking a tip, submitting the raw text, or tapping a saved home or company entry posts a
 * PoiItemEvent tagged with its source and closes the screen, unless that saved entry has no
 * coordinates. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.alnevex.bleaudio.mainview.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.map.adapter.InputTipsAdapter;
import com.alnevex.bleaudio.mainview.msgevent.CurrentLocationEvent;
import com.alnevex.bleaudio.mainview.msgevent.PoiItemEvent;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputTipsActivity extends BaseActivity implements SearchView.OnQueryTextListener, Inputtips.InputtipsListener, AdapterView.OnItemClickListener, DistanceSearch.OnDistanceSearchListener {

    @BindView(R.id.back)
    ImageButton back;
    private SearchView mSearchView;
    /**
     * Tips from the latest successful reply. A blank query clears this list in place instead of
     * replacing it.
     */
    private List<Tip> mCurrentTipList;
    private InputTipsAdapter mIntipAdapter;
    private ListView mInputListView;
    @BindView(R.id.ll_map_homeorcomany)
    AutoLinearLayout llMapHomeorcomany;
    @BindView(R.id.ll_choose_poi_home)
    LinearLayout llChoosePoiHome;
    @BindView(R.id.ll_choose_poi_company)
    LinearLayout llChoosePoiCompany;
    private EditText searchTextView;
    private String currentCity;
    @BindView(R.id.tv_collected_address_home)
    TextView tvCollectedAddressHome;
    @BindView(R.id.tv_collected_address_company)
    TextView tvCollectedAddressCompany;
    private DistanceSearch distanceSearch;
    private List<DistanceItem> distanceResults;
    /**
     * The same list object is handed to every adapter built in onGetInputtips. It is cleared
     * rather than reassigned, so rows and distances share one index space.
     */
    private ArrayList<String> stringDistance = new ArrayList<String>();
    /**
     * Origins of the latest distance request, kept so onDistanceSearched can match a reply to the
     * tip list it was asked for.
     */
    private List<LatLonPoint> latLonPoints;
    /**
     * Stays null until the sticky location event is delivered, and no distances are requested
     * while it is null.
     */
    private AMapLocation mCurrentLocation;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here delivers any sticky CurrentLocationEvent at once, so mCurrentLocation
        // can already be set before the first tip reply.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_input_tips);
        ButterKnife.bind(this);
        // When no city has been stored, a built-in default city scopes the tip queries.
        currentCity = spInstance.getString("current_city", "重庆");
        // A saved address that is missing shows as an empty label.
        String homeAddress = spInstance.getString("collect_home_address", "");
        String companyAddress = spInstance.getString("collect_company_address", "");
        tvCollectedAddressCompany.setText(companyAddress);
        tvCollectedAddressHome.setText(homeAddress);
        initSearchView();
        mInputListView = (ListView) findViewById(R.id.inputtip_list);
        mInputListView.setOnItemClickListener(this);
        initDistanceSearch();
    }

    private void initDistanceSearch() {
        distanceSearch = new DistanceSearch(this);
        distanceSearch.setDistanceSearchListener(this);
    }


    /**
     * Opens the search field expanded with the submit button hidden, so the user can type as soon
     * as the screen appears.
     */
    private void initSearchView() {
        mSearchView = (SearchView) findViewById(R.id.keyWord);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconified(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(false);
        // The SearchView's inner EditText is looked up by id so its hint and text colours can be
        // changed.
        searchTextView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
        searchTextView.setTextColor(getResources().getColor(R.color.black));
        // A tap on the search view only logs and records an analytics event. Searching itself is
        // driven by the query listener.
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("---onclick---050103-");
                MobclickAgent.onEvent(InputTipsActivity.this, "050103");
            }
        });
    }


    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            mCurrentTipList = tipList;
            // distances of the previous tip list no longer match these tips
            stringDistance.clear();
            // A new adapter is built for each successful reply and is bound to the fresh tips and
            // the emptied distance list.
            mIntipAdapter = new InputTipsAdapter(getApplicationContext(), mCurrentTipList, stringDistance);
            mInputListView.setAdapter(mIntipAdapter);
            mIntipAdapter.notifyDataSetChanged();
            latLonPoints = new ArrayList<>();
            // A tip without a point (a keyword or line suggestion) has no distance and is left out.
            for (int i = 0; i < tipList.size(); i++) {
                if (tipList.get(i).getPoint() != null) {
                    latLonPoints.add(tipList.get(i).getPoint());
                }
            }
            // Distances need the sticky location event; without it the tips show without them.
            if (mCurrentLocation == null) {
                return;
            }
            LatLonPoint latLonPoint = new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            // Each tip point is an origin and the user's location is the single destination, so
            // the results come back one per tip with a point, in tip order.
            distanceSearch(latLonPoints, latLonPoint);        // 发起距离计算请求

        } else {
            // On failure the numeric error code is toasted and the list keeps what it showed
            // before.
            ToastUtils.showShort(String.valueOf(rCode));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mCurrentTipList != null) {
            // The tip comes from the adapter at the tapped position, so it matches the row the
            // user saw.
            Tip tip = (Tip) adapterView.getItemAtPosition(position);
            // position indexes both the tip list and stringDistance. This holds because distances
            // are appended in tip order. Until they arrive (or when the search failed) there is no
            // distance to pass on.
            EventBus.getDefault().post(new PoiItemEvent("FramInputTips", tip, tip.getName(), position < stringDistance.size() ? stringDistance.get(position) : null, null));
            KeyboardUtils.hideSoftInput(InputTipsActivity.this);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // The typed text is passed on without a tip under the "FramKeyWords" source. Returning
        // false leaves the SearchView's default submit handling in place.
        EventBus.getDefault().post(new PoiItemEvent("FramKeyWords", null, query, null, null));
        finish();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Blank or whitespace-only text never starts a request. Any other change starts its own
        // request, and each reply goes to onGetInputtips.
        if (!IsEmptyOrNullString(newText)) {
            InputtipsQuery inputquery =
                    new InputtipsQuery(newText, currentCity);
            Inputtips inputTips =
                    new Inputtips(getApplicationContext(), inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
            // The home and company row is hidden while tips are being fetched or shown.
            llMapHomeorcomany.setVisibility(View.GONE);
        } else {
            // Before the first successful reply there is no adapter, so clearing the text changes
            // nothing, including the home and company row.
            if (mIntipAdapter != null && mCurrentTipList != null) {
                mCurrentTipList.clear();
                mIntipAdapter.notifyDataSetChanged();
                llMapHomeorcomany.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    public static boolean IsEmptyOrNullString(String s) {
        // For example, null, "" and "   " all count as empty, while " a " does not.
        return (s == null) || (s.trim().length() == 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int rCode) {
        LogUtils.d("---onDistanceSearched---distanceResult：" + distanceResult + rCode);
        // A failed search leaves the rows without distances, and a reply for an earlier tip list
        // is dropped, as its distances belong to other tips.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || !distanceResult.getDistanceQuery().getOrigins().equals(latLonPoints)) {
            return;
        }
        distanceResults = distanceResult.getDistanceResults();
        for (int i = 0; i < distanceResults.size(); i++) {
            // Tips without a point get a blank distance, so item i lands on its own tip's row.
            while (stringDistance.size() < mCurrentTipList.size() && mCurrentTipList.get(stringDistance.size()).getPoint() == null) {
                stringDistance.add("");
            }
            // Metres are rounded to one decimal of a kilometre. For example, 12345 / 100.0 =
            // 123.45, which rounds to 123, and 123 / 10.0 = 12.3, shown as "12.3km".
            double distance = Math.round(distanceResults.get(i).getDistance() / 100.0) / 10.0;
            stringDistance.add(distance + "km");
        }
        // Point-less tips after the last point-bearing one get no entry at all. onItemClick copes
        // with this through its bounds check.
        mIntipAdapter.notifyDataSetChanged();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCurrentLocationEvent(CurrentLocationEvent currentLocationEvent) {
        // This runs on the main thread, both when posted and when a sticky event is replayed at
        // registration, so it does not race with the UI callbacks that read mCurrentLocation.
        LogUtils.d("---getCurrentLocationEvent---currentLocationEvent" + currentLocationEvent.getmCurrentLocation().getAddress());
        mCurrentLocation = currentLocationEvent.getmCurrentLocation();
    }

    /**
     * 开始进行距离搜索
     */
    private void distanceSearch(List<LatLonPoint> latLonPoints, LatLonPoint dest) {
        LogUtils.d("doDistanceSearch：" + latLonPoints.size());
        // The given list becomes the query's origins, and onDistanceSearched later compares it
        // with latLonPoints.
        DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
        distanceQuery.setOrigins(latLonPoints);
        distanceQuery.setDestination(dest);
        // 异步路径规划距离计算查询
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }


    @OnClick({R.id.back, R.id.ll_choose_poi_home, R.id.ll_choose_poi_company})
    public void onViewClicked(View view) {
        // Each saved-place branch reads stored coordinate strings and either posts an event and
        // finishes, or shows a toast and keeps the screen open.
        switch (view.getId()) {
            case R.id.back:
                KeyboardUtils.hideSoftInput(InputTipsActivity.this);
                finish();
                break;
            case R.id.ll_choose_poi_home:
                MobclickAgent.onEvent(this, "050101");
                // The coordinates are stored as strings. If either one is empty, a toast is shown
                // and the screen stays open. If both are "0.0", the event carries a null LatLng. Any
                // other value must parse with Double.valueOf.
                String stringHomeLatitude = spInstance.getString("collect_home_point_Latitude");
                String stringHomeLongitude = spInstance.getString("collect_home_point_Longitude");
                if (!TextUtils.isEmpty(stringHomeLatitude) && !TextUtils.isEmpty(stringHomeLongitude)) {
                    if ("0.0".equals(stringHomeLatitude) && "0.0".equals(stringHomeLongitude)) {
                        EventBus.getDefault().post(new PoiItemEvent("FramCollectionHome", null, null, null, null));
                        finish();
                    } else {
                        // A stored value that is not a number makes Double.valueOf throw
                        // NumberFormatException here.
                        Double homeLatitude = Double.valueOf(stringHomeLatitude);
                        Double homeLongitude = Double.valueOf(stringHomeLongitude);
                        LatLng latLng = new LatLng(homeLatitude, homeLongitude);
                        EventBus.getDefault().post(new PoiItemEvent("FramCollectionHome", null, null, null, latLng));
                        finish();
                    }
                } else {
                    ToastUtils.showShort("请前往设置页面设置家地址");
                }
                // The keyboard is hidden on every path through this branch, including after finish
                // has been called.
                KeyboardUtils.hideSoftInput(InputTipsActivity.this);
                break;
            case R.id.ll_choose_poi_company:
                MobclickAgent.onEvent(this, "050102");
                // The company entry follows the same rules as the home entry, using its own keys
                // and the "FramCollectionCompany" source tag.
                String stringLatitude = spInstance.getString("collect_company_point_Latitude");
                String stringLongitude = spInstance.getString("collect_company_point_Longitude");
                if (!TextUtils.isEmpty(stringLatitude) && !TextUtils.isEmpty(stringLongitude)) {
                    // Both coordinates at "0.0" post the event with a null LatLng. Only one of
                    // them at "0.0" is parsed as a real coordinate.
                    if ("0.0".equals(stringLatitude) && "0.0".equals(stringLongitude)) {
                        EventBus.getDefault().post(new PoiItemEvent("FramCollectionCompany", null, null, null, null));
                        finish();
                    } else {
                        Double companyLatitude = Double.valueOf(stringLatitude);
                        Double companyLongitude = Double.valueOf(stringLongitude);
                        LatLng latLng = new LatLng(companyLatitude, companyLongitude);
                        EventBus.getDefault().post(new PoiItemEvent("FramCollectionCompany", null, null, null, latLng));
                        finish();
                    }
                } else {
                    // Without both stored coordinates, the user is told to set the company
                    // address, and the screen stays open.
                    ToastUtils.showShort("请前往设置页面设置公司的地址");
                }
                KeyboardUtils.hideSoftInput(InputTipsActivity.this);
                break;
        }
    }

}
