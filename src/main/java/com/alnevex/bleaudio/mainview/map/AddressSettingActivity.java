/*
 * Lets the user type a place, shows AMap input tips for the stored city, and labels each tip with
 * its distance from the current location. The location comes only from a sticky
 * CurrentLocationEvent received after registering in onCreate. Each text change starts an async
 * tips request, and onGetInputtips rebuilds the adapter and collects the tips' points.
 * distanceSearch then sends them as origins of one route-distance query, whose reply
 * onDistanceSearched turns into km labels in the shared stringDistance list. Tapping a tip saves
 * its name and coordinates under home or company keys, chosen by the "addressCollect" extra, then
 * returns the name as the result.
 */
package com.alnevex.bleaudio.mainview.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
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
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressSettingActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        Inputtips.InputtipsListener, AdapterView.OnItemClickListener, DistanceSearch.OnDistanceSearchListener {
    private SearchView mSearchView;
    private ListView mInputListView;
    private EditText searchTextView;
    private InputTipsAdapter mIntipAdapter;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private String currentCity;

    private AMapLocation mCurrentLocation;
    private PoiResult poiResult;
    private int currentPage;
    /**
     * Tips from the latest successful reply; the adapter is built on this same list, so clearing
     * it empties the shown rows.
     */
    private List<Tip> mCurrentTipList;
    private DistanceSearch distanceSearch;
    private List<DistanceItem> distanceResults;
    /**
     * Distance labels in tip order, handed to each new adapter; cleared per tip list and appended
     * to only by onDistanceSearched.
     */
    private ArrayList<String> stringDistance = new ArrayList<>();
    /**
     * Origins of the latest distance query, kept so onDistanceSearched can match a reply to the
     * current tip list.
     */
    private List<LatLonPoint> latLonPoints;
    private String addressCollect;//区分收藏地址是家或者公司


    @BindView(R.id.back)
    ImageButton back;
    @BindView(R.id.ll_map_homeorcomany)
    AutoLinearLayout llMapHomeorcomany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky events are delivered on registration, so a location posted earlier reaches
        // getCurrentLocationEvent here; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_input_tips);
        ButterKnife.bind(this);
        llMapHomeorcomany.setVisibility(View.GONE);
        // Falls back to 重庆 when no city is stored; the value becomes the city of every tips query.
        currentCity = spInstance.getString("current_city", "重庆");
        initSearchView();
        mInputListView = (ListView) findViewById(R.id.inputtip_list);
        mInputListView.setOnItemClickListener(this);
        initDistanceSearch();
        // Only "addressHome" and "addressCompany" make onItemClick save anything; any other value,
        // or no extra, just returns the name.
        addressCollect = getIntent().getStringExtra("addressCollect");

    }

    private void initDistanceSearch() {
        // The listener is set once here, so every distance reply arrives in onDistanceSearched.
        distanceSearch = new DistanceSearch(this);
        distanceSearch.setDistanceSearchListener(this);
    }

    private void initSearchView() {
        mSearchView = (SearchView) this.findViewById(R.id.keyWord);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconified(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(false);
        // The support SearchView's inner EditText, fetched by id so its hint and text colours can
        // be set.
        searchTextView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
        searchTextView.setTextColor(getResources().getColor(R.color.black));

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            mCurrentTipList = tipList;
            stringDistance.clear();
            // stringDistance is cleared before the new adapter uses it, so labels from the
            // previous tips cannot appear next to the new ones.
            mIntipAdapter = new InputTipsAdapter(getApplicationContext(), mCurrentTipList, stringDistance);
            mInputListView.setAdapter(mIntipAdapter);
            mIntipAdapter.notifyDataSetChanged();
            latLonPoints = new ArrayList<>();
            // Points keep the order of the tips. A tip without a point (a keyword or line
            // suggestion) has no distance, and onDistanceSearched skips its row.
            for (int i = 0; i < tipList.size(); i++) {
                if (tipList.get(i).getPoint() != null) {
                    latLonPoints.add(tipList.get(i).getPoint());
                }
            }
            // Distances need the location from the sticky event; without it only the tips show.
            if (mCurrentLocation == null) {
                return;
            }
            distanceSearch(latLonPoints, new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));


        } else {
            // On failure the raw result code is toasted, and the previous list stays on screen.
            ToastUtils.showShort(String.valueOf(rCode));
        }

    }

    /**
     * Only back is handled in the switch, so a click on ll_choose_poi_home does nothing.
     */
    @OnClick({R.id.back, R.id.ll_choose_poi_home})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCurrentTipList != null) {
            // The adapter's item at the clicked row is cast to Tip.
            Tip tip = (Tip) parent.getItemAtPosition(position);
            KeyboardUtils.hideSoftInput(this);
            if ("addressHome".equals(addressCollect)) {
                spInstance.put("collect_home_address", tip.getName());
                // Without a point the coordinates stay 0.0, so a keyword tip saves the strings
                // "0.0" and "0.0".
                double homeLatitude = 0.0;
                double homeLongitude = 0.0;
                if (tip.getPoint() != null) {
                    homeLatitude = tip.getPoint().getLatitude();
                    homeLongitude = tip.getPoint().getLongitude();
                }
                LogUtils.d("---addressCollect---homeLatitude:" + homeLatitude + ",homeLongitude:" + homeLongitude);
                spInstance.put("collect_home_point_Latitude", String.valueOf(homeLatitude));
                spInstance.put("collect_home_point_Longitude", String.valueOf(homeLongitude));
            } else if ("addressCompany".equals(addressCollect)) {
                spInstance.put("collect_company_address", tip.getName());
                double companyLatitude = 0.0;
                double companyLongitude = 0.0;
                if (tip.getPoint() != null) {
                    companyLatitude = tip.getPoint().getLatitude();
                    companyLongitude = tip.getPoint().getLongitude();
                }
                spInstance.put("collect_company_point_Latitude", String.valueOf(companyLatitude));
                spInstance.put("collect_company_point_Longitude", String.valueOf(companyLongitude));
            }
            // The toast and result are produced for any addressCollect value, even when nothing
            // was saved.
            ToastUtils.showShort("收藏地址完成");
            Intent intent = new Intent();
            // The caller gets the tip name under "address" with RESULT_OK.
            intent.putExtra("address", tip.getName());
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting closes the screen without a selection; returning false leaves the
        // SearchView's default handling in place.
        finish();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Whitespace-only text counts as empty, so it clears the list instead of querying.
        if (!IsEmptyOrNullString(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, currentCity);
            Inputtips inputTips = new Inputtips(getApplicationContext(), inputquery);
            inputTips.setInputtipsListener(this);
            // Each change starts a new request, and none is cancelled; the reply comes to
            // onGetInputtips.
            inputTips.requestInputtipsAsyn();
        } else {
            if (mIntipAdapter != null && mCurrentTipList != null) {
                // Clearing the list the adapter holds removes the rows without building a new
                // adapter.
                mCurrentTipList.clear();
                mIntipAdapter.notifyDataSetChanged();
            }
        }

        return false;
    }

    /**
     * True for null, "" and "   ", because the text is trimmed before the length check.
     */
    public static boolean IsEmptyOrNullString(String s) {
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
        // Items are taken to follow the order of the query's origins, which is the tips' order
        // minus those without a point.
        distanceResults = distanceResult.getDistanceResults();

        for (int j = 0; j < distanceResults.size(); j++) {
            // Tips without a point get a blank distance, so item j lands on its own tip's row.
            while (stringDistance.size() < mCurrentTipList.size() && mCurrentTipList.get(stringDistance.size()).getPoint() == null) {
                stringDistance.add("");
            }
            float distance = distanceResults.get(j).getDistance();
            // Metres are rounded to one decimal in km: 2345 m gives 23.45, rounds to 23, then 2.3,
            // so the label is "2.3km"; 1050 m gives 10.5, rounds to 11, then "1.1km".
            double km = Math.round(distance / 100.00) / 10.00;
            stringDistance.add(km + "km");
        }
        // The adapter shares stringDistance, so a refresh shows the new labels.
        mIntipAdapter.notifyDataSetChanged();


    }

    // 接收粘性事件传过来的当前位置
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getCurrentLocationEvent(CurrentLocationEvent currentLocationEvent) {
        LogUtils.d("---getCurrentLocationEvent---currentLocationEvent" + currentLocationEvent.getmCurrentLocation().getAddress());
        // Replaces any earlier location; it takes effect only when the next tips reply asks for
        // distances.
        mCurrentLocation = currentLocationEvent.getmCurrentLocation();
    }

    /**
     * 计算各提示点到当前位置的距离
     */
    private void distanceSearch(List<LatLonPoint> latLonPoints, LatLonPoint dest) {
        // One query sends all tip points as origins and the current location as the destination;
        // the result comes back through the listener set in initDistanceSearch.
        LogUtils.d("doDistanceSearch：" + latLonPoints.size());
        DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
        distanceQuery.setOrigins(latLonPoints);
        distanceQuery.setDestination(dest);
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }


}
