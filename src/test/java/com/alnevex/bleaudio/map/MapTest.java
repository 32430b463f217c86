/*
 * Drives the map and navigation screens of the app under Robolectric, with each test starting the
 * screens itself and checking what they show and which screen they start next. Screens are opened
 * through open, which keeps every ActivityController in opened, destroys the ones that have
 * finished and lets close tear down the rest after each test. A fixed GPS fix near 解放碑 is set
 * through the shadowed LocationManager, and every distance the tests expect is measured from that
 * point. Voice results are built as JSON by dm, widget and command from the PLACES table and
 * posted through EventBus, sticky for the first turn and plain for follow-up turns.
 */
package com.alnevex.bleaudio.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.TestSupport;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.alnevex.bleaudio.mainview.map.AddressSettingActivity;
import com.alnevex.bleaudio.mainview.map.CalculateRouteActivity;
import com.alnevex.bleaudio.mainview.map.DirectRouteNaviActivity;
import com.alnevex.bleaudio.mainview.map.DuiVoiceSearchActivity;
import com.alnevex.bleaudio.mainview.map.InputTipsActivity;
import com.alnevex.bleaudio.mainview.map.VoiceSearchActivity;
import com.alnevex.bleaudio.mainview.msgevent.JsonDuiData;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.mainview.setting.MapSettingActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.amap.api.navi.model.NaviLatLng;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.alnevex.bleaudio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Map and navigation jobs, each from its own screen, on place data and a fix near 解放碑 in 重庆. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Every controller started through open, in start order; open destroys and drops those whose
     * screen is finishing, and close destroys the rest, so no screen stays registered on EventBus
     * into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The preferences file the screens read and write: the tests put collect_home_* and
     * collect_company_* entries here for the tips screen, and read back what
     * AddressSettingActivity saved.
     */
    private final SPUtils sp = SPUtils.getInstance("bleaudio");

    @Before
    public void reset() {
        // Sticky JsonDuiData and XwResEvent posts left by an earlier test would otherwise reach
        // the next voice screen as soon as it registers.
        EventBus.getDefault().removeAllStickyEvents();
        MyConstants.isBleConnected = false;
        // A token unique to this test, so the BEHAVIOR lines that serverLog matches on it can only
        // come from this test's uploads.
        MyConstants.USER_TOKEN = "map" + System.nanoTime();
    }

    @After
    public void close() {
        // Pause, stop and destroy, in the order the system uses, run before the log check so
        // screens have left EventBus by then.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // a subscriber that threw: EventBus only logs it
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("EventBus")) assertNotEquals(l.msg, Log.ERROR, l.type);
    }

    /**
     * Sets 29.558, 106.577 as the last GPS location; for example 洪崖洞 at 29.5633, 106.579 lies
     * about 0.59 km north and 0.19 km east of it, which the screens show as 0.6km.
     */
    private static void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(29.558);
        l.setLongitude(106.577);
        l.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Starts a screen as the system would, after destroying those that finished (they leave EventBus then). */
    private <T extends Activity> T open(Class<T> c, Intent i) {
        // An explicit Iterator, so finished controllers can be removed while walking the list
        // without a ConcurrentModificationException.
        for (Iterator<ActivityController<?>> it = opened.iterator(); it.hasNext(); ) {
            ActivityController<?> o = it.next();
            if (o.get().isFinishing()) {
                o.pause().stop().destroy();
                it.remove();
            }
        }
        // setup() runs create, start, postCreate, resume and visible, the same steps the system
        // takes to show a screen.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(ac);
        idle();
        return ac.get();
    }

    private MainActivity main() {
        // Permissions and the fix are in place before MainActivity starts, so the map tab finds a
        // location the first time it asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        fix();
        return open(MainActivity.class, null);
    }

    private static void assertEnd(Intent i, double lat, double lng) {
        // The end point arrives as a parcelable NaviLatLng under "end"; if the extra is missing,
        // end is null and the next line throws a NullPointerException instead of failing an
        // assertion.
        NaviLatLng end = i.getParcelableExtra("end");
        // A tolerance of 1e-6 degrees, about a tenth of a metre, so the coordinates have to come
        // through without rounding.
        assertEquals(lat, end.getLatitude(), 1e-6);
        assertEquals(lng, end.getLongitude(), 1e-6);
    }

    private static String listRow(ListView l, int pos, int id) {
        // Asks the adapter for a new row with no view to reuse, so this works for rows that are
        // not on screen as well.
        return text(l.getAdapter().getView(pos, null, l), id);
    }

    private static void type(Activity a, String s, boolean submit) {
        ((SearchView) a.findViewById(R.id.keyWord)).setQuery(s, submit);
        idle();
        idle();
    }

    private InputTipsActivity search(MainActivity a) {
        // The keyword field on the map tab starts the tips screen, which is then opened with the
        // intent MainActivity sent.
        click(a, R.id.tv_main_keywords);
        return open(InputTipsActivity.class, next(InputTipsActivity.class));
    }

    @Test
    public void mapTab() {
        MainActivity a = main();
        // Opening the map tab reads the fix, stores its coordinates as strings and saves 重庆市 as
        // the current city.
        click(a, R.id.rb_radio_map);
        assertEquals("29.558", MyConstants.USER_LAT);
        assertEquals("106.577", MyConstants.USER_LNG);
        assertEquals("重庆市", sp.getString("current_city"));

        // A submitted term with no results only shows a toast, and the start-navigation bar stays
        // hidden.
        type(search(a), "长江索道", true);
        assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom_start_nav).getVisibility());

        // A submitted term that finds a place returns to the map tab: the bar shows its name, its
        // address and 0.6km, and the camera centres on its latitude.
        type(search(a), "洪崖洞", true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottom_start_nav).getVisibility());
        assertEquals("洪崖洞", text(a, R.id.tv_main_keywords));
        assertEquals("渝中区嘉陵江滨江路88号", text(a, R.id.tv_map_search_result_address));
        assertEquals("0.6km", text(a, R.id.tv_map_search_result_distance));
        MapView map = a.findViewById(R.id.mv_mapview);
        assertEquals(29.5633, map.getMap().getCameraPosition().target.latitude, 1e-6);
        // The my-location button moves the camera back to the fix.
        click(a, R.id.iv_map_my_location);
        assertEquals(29.558, map.getMap().getCameraPosition().target.latitude, 1e-6);

        // Starting navigation sends gps true and the shown place as "end".
        click(a, R.id.bt_start_nav);
        Intent nav = next(DirectRouteNaviActivity.class);
        assertTrue(nav.getBooleanExtra("gps", false));
        assertEnd(nav, 29.5633, 106.5790);

        // Clearing the keyword hides the bar again and empties the field.
        click(a, R.id.clean_keywords);
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom_start_nav).getVisibility());
        assertEquals("", text(a, R.id.tv_main_keywords));

        // Leaving the map shows the bluetooth guide fragment and hides the first tab fragment.
        click(a, R.id.iv_map_back);
        assertFalse(a.bluetoothGuideFragment.isHidden());
        assertTrue(a.fragmentArrayList.get(0).isHidden());
    }

    @Test
    public void mapSearch() {
        // before any fix the tips come without distances, and one can still be picked
        InputTipsActivity s = open(InputTipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InputTipsActivity.class));
        type(s, "火锅", false);
        ((ListView) s.findViewById(R.id.inputtip_list)).performItemClick(null, 0, 0);
        // Picking a tip finishes the tips screen even when no MainActivity is there to take the
        // result.
        assertTrue(s.isFinishing());

        MainActivity a = main();
        click(a, R.id.rb_radio_map);
        s = search(a);
        // With no home saved, choosing home only shows a toast and the tips screen stays open.
        click(s, R.id.ll_choose_poi_home);
        assertEquals("请前往设置页面设置家地址", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        // typed on before the first term's distances came: they are not the new tips'; a failed search changes nothing
        ((SearchView) s.findViewById(R.id.keyWord)).setQuery("重庆", false);
        type(s, "火锅", false);
        // Called directly with a null result and the failing code, as the distance callback would
        // be on error; the list has to keep the distances it already shows.
        s.onDistanceSearched(null, 1804);
        ListView list = s.findViewById(R.id.inputtip_list);
        // Two tips for 火锅, each with its address and its distance from the fix: 0.2km and 4.6km.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("重庆火锅(解放碑店)", listRow(list, 0, R.id.name));
        assertEquals("渝中区八一路", listRow(list, 0, R.id.adress));
        assertEquals("0.2km", listRow(list, 0, R.id.search_item_distance));
        assertEquals("4.6km", listRow(list, 1, R.id.search_item_distance));
        // Picking the second row finishes the tips screen and hands that tip to the map tab, which
        // shows its name and the same 4.6km.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(s.isFinishing());
        View map = a.getWindow().getDecorView();
        assertEquals("大龙火锅(观音桥店)", text(map, R.id.tv_map_search_result_name));
        assertEquals("4.6km", text(map, R.id.tv_map_search_result_distance));

        // A company address written as saving it would write it; the map shows it with 公司 as its
        // address and 6.2km, because 0.0511° north is about 5.68 km and 0.026° west is about 2.52
        // km, and √(5.68²+2.52²) ≈ 6.2.
        sp.put("collect_company_address", "重庆北站");
        sp.put("collect_company_point_Latitude", "29.6091");
        sp.put("collect_company_point_Longitude", "106.551");
        click(search(a), R.id.ll_choose_poi_company);
        idle();
        assertEquals("重庆北站", text(map, R.id.tv_map_search_result_name));
        assertEquals("公司", text(map, R.id.tv_map_search_result_address));
        assertEquals("6.2km", text(map, R.id.tv_map_search_result_distance));
        click(a, R.id.bt_start_nav);
        assertEnd(next(DirectRouteNaviActivity.class), 29.6091, 106.551);

        // a home saved without a point ("0.0", as AddressSettingActivity writes it) has no destination
        sp.put("collect_home_address", "家");
        sp.put("collect_home_point_Latitude", "0.0");
        sp.put("collect_home_point_Longitude", "0.0");
        click(search(a), R.id.ll_choose_poi_home);
        assertEquals("该地点没有位置信息，无法导航", ShadowToast.getTextOfLatestToast());
        assertEquals("重庆北站", text(map, R.id.tv_map_search_result_name));

        // Called directly with a null result and code 1802, the tips screen shows the code itself
        // as the toast text.
        s = search(a);
        s.onGetInputtips(null, 1802);
        assertEquals("1802", ShadowToast.getTextOfLatestToast());
        // a line suggestion has no point and no distance; the tip after it keeps its own
        type(s, "机场", false);
        // The list is looked up again because s is now a different screen from the one the earlier
        // list belonged to.
        list = s.findViewById(R.id.inputtip_list);
        assertEquals("", listRow(list, 0, R.id.search_item_distance));
        // 19.0km to 重庆江北国际机场: 0.1612° north is about 17.9 km and 0.0648° east about 6.3 km, and
        // √(17.9²+6.3²) ≈ 19.0.
        assertEquals("19.0km", listRow(list, 1, R.id.search_item_distance));
    }

    @Test
    public void homeAndCompany() {
        MainActivity a = main();
        click(a, R.id.rb_radio_setting);
        // The navigation item in the settings tab starts MapSettingActivity.
        click(a, R.id.si_item_nav);
        MapSettingActivity m = open(MapSettingActivity.class, next(MapSettingActivity.class));
        assertEquals("导航设置", text(m, R.id.tv_title));

        click(m, R.id.rl_setting_map_home);
        // req is kept so that this screen's result can be handed back to m through receiveResult.
        Intent req = next(AddressSettingActivity.class);
        AddressSettingActivity p = open(AddressSettingActivity.class, req);
        ListView list = p.findViewById(R.id.inputtip_list);
        type(p, "解放碑", false);
        // A failed distance callback leaves both rows and their distances as they were, 0.1km for
        // the first.
        p.onDistanceSearched(null, 1804);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0.1km", listRow(list, 0, R.id.search_item_distance));
        type(p, "机场", false);
        assertEquals("19.0km", listRow(list, 1, R.id.search_item_distance));
        ((SearchView) p.findViewById(R.id.keyWord)).setQuery("渝中区", false);
        // "重庆北" is typed straight over "渝中区", which was set without idling; the list shows the
        // later term's tips and their distance, 6.2km.
        type(p, "重庆北", false);
        assertEquals("重庆北站", listRow(list, 0, R.id.name));
        assertEquals("6.2km", listRow(list, 0, R.id.search_item_distance));
        // Picking a tip saves its point in the preferences and confirms with a toast.
        list.performItemClick(null, 0, 0);
        assertEquals("收藏地址完成", ShadowToast.getTextOfLatestToast());
        assertEquals("29.6091", sp.getString("collect_home_point_Latitude"));
        // Robolectric does not deliver a finished screen's result by itself, so it is passed to m
        // here, and m then shows the new home address.
        shadowOf(m).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("重庆北站", text(m, R.id.tv_address_home));
        // Saving is also sent to the server: this token's BEHAVIOR line carries type 家, the place
        // name and its latitude.
        String rec = TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*)");
        assertTrue(rec.contains("\"type\":\"家\"") && rec.contains("\"favaritepoi\":\"重庆北站\"") && rec.contains("\"lat\":\"29.6091\""));

        click(m, R.id.rl_setting_map_company);
        req = next(AddressSettingActivity.class);
        p = open(AddressSettingActivity.class, req);
        // Submitting the search instead of picking a row leaves the result as RESULT_CANCELED, and
        // the company address stays empty.
        type(p, "观音桥", true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        shadowOf(m).receiveResult(req, shadowOf(p).getResultCode(), null);
        assertEquals("", text(m, R.id.tv_address_company));
        // A second screen for the same request; picking the first 观音桥 tip sets the company address
        // and leaves home unchanged.
        p = open(AddressSettingActivity.class, req);
        type(p, "观音桥", false);
        ((ListView) p.findViewById(R.id.inputtip_list)).performItemClick(null, 0, 0);
        shadowOf(m).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("观音桥步行街", text(m, R.id.tv_address_company));
        assertEquals("重庆北站", text(m, R.id.tv_address_home));
        // The pattern requires 公司, so the earlier home record cannot match.
        rec = TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*公司.*)");
        assertTrue(rec.contains("观音桥步行街"));

        // The download row starts the map library's OfflineMapActivity.
        click(m, R.id.rl_setting_map_download);
        next(OfflineMapActivity.class);
    }

    /**
     * Each entry is a name, a latitude and a longitude separated by commas; widget lists the
     * entries from index 0 in order, and command takes one entry's point, so index 6 is 重庆大学 at
     * 29.5648, 106.4609.
     */
    private static final String[] PLACES = {"重庆北站,29.6091,106.551", "重庆西站,29.4963,106.4368", "解放碑,29.5573,106.5775",
            "洪崖洞,29.5633,106.579", "观音桥步行街,29.5775,106.531", "重庆江北国际机场,29.7192,106.6418", "重庆大学,29.5648,106.4609",
            "磁器口古镇,29.5796,106.4513", "朝天门广场,29.5652,106.5874", "南山一棵树观景台,29.547,106.604",
            "鹅岭公园,29.5531,106.5381", "重庆科技馆,29.5723,106.5745"};

    /** dm.output of the navigation skill: dm fields, then the nlu object. */
    private static String dm(String intent, String dm, String nlu) {
        // The dm argument is inserted after intentName, so it has to begin with a comma, as the
        // strings from widget and command do; an empty string leaves only task and intentName.
        return "{\"dm\":{\"task\":\"导航\",\"intentName\":\"" + intent + "\"" + dm + "},\"nlu\":{" + nlu + "}}";
    }

    /**
     * All count entries go into content whatever page says, and the screen chooses the rows for
     * currentPage; PLACES has 12 entries, so a count above 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String widget(int count, int page, int pages, String source) {
        StringBuilder b = new StringBuilder(",\"widget\":{\"dataSource\":\"" + source + "\",\"count\":" + count
                + ",\"currentPage\":" + page + ",\"totalPages\":" + pages + ",\"content\":[");
        for (int i = 0; i < count; i++) {
            String[] f = PLACES[i].split(",");
            b.append(i > 0 ? "," : "").append("{\"title\":\"").append(f[0]).append("\",\"subTitle\":\"重庆市\",\"parameters\":{\"latitude\":\"")
                    .append(f[1]).append("\",\"longitude\":\"").append(f[2]).append("\"}}");
        }
        return b.append("]}").toString();
    }

    private static String command(int place) {
        String[] f = PLACES[place].split(",");
        // The point of one PLACES entry, with lat and lng as strings, which is where a voice pick
        // actually navigates to.
        return ",\"command\":{\"param\":{\"lat\":\"" + f[1] + "\",\"lng\":\"" + f[2] + "\"}}";
    }

    /**
     * Ten results over two pages, with page one current; the list screen shows five rows per page.
     */
    private static final String RESULTS = dm("导航", widget(10, 1, 2, "cloud"), "\"input\":\"导航去重庆\"");

    /** As MainActivity does for dm.output task 4: the list screen with the recognised text, then the sticky data. */
    private DuiVoiceSearchActivity voiceList(String json) {
        // Posted sticky before the screen opens, so its subscriber receives the results as soon as
        // it registers.
        EventBus.getDefault().postSticky(new JsonDuiData(json, "导航去重庆"));
        return open(DuiVoiceSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), DuiVoiceSearchActivity.class)
                .putExtra("voiceSearchNav", "导航去重庆"));
    }

    /** A follow-up turn, posted as MainActivity posts task 5. */
    private static void say(String json) {
        // A plain post reaches only the screens registered at that moment, and carries no
        // recognised text.
        EventBus.getDefault().post(new JsonDuiData(json, ""));
        idle();
    }

    private static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_map_voice_search);
        // Measured and laid out at 1080 by 1920 so the RecyclerView binds its rows; without a
        // layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String page(Activity a) {
        // For example "1/2" for the first of two pages.
        return text(a, R.id.tv_voice_serach_page_current) + "/" + text(a, R.id.tv_voice_serach_page_totle);
    }

    @Test
    public void voiceNavList() {
        fix();
        DuiVoiceSearchActivity v = voiceList(RESULTS);
        // The popup shows the recognised text that came with the intent.
        assertEquals("导航去重庆", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_var_text));
        // Five of the ten results: page one holds entries 0 to 4, and its rows are numbered from
        // 1.
        assertEquals(5, ((RecyclerView) v.findViewById(R.id.rv_map_voice_search)).getAdapter().getItemCount());
        assertEquals("1", text(row(v, 0), R.id.tv_map_search_num));
        assertEquals("重庆北站", text(row(v, 0), R.id.search_item_title));
        assertEquals("1/2", page(v));

        // Page two of the same ten entries, so row 0 is entry 5, 重庆江北国际机场.
        say(dm("sys.用户选择", widget(10, 2, 2, "api"), "\"input\":\"下一页\""));
        assertEquals("2/2", page(v));
        assertEquals("重庆江北国际机场", text(row(v, 0), R.id.search_item_title));

        // "第二个" on page two checks row 1, which is entry 6, and routes to the command's point,
        // also entry 6; a spoken pick starts CalculateRouteActivity and finishes the list.
        say(dm("sys.用户选择", ",\"widget\":{\"dataSource\":\"selected\"}" + command(6),
                "\"input\":\"第二个\",\"semantics\":{\"request\":{\"slots\":[{\"value\":\"选择\"},{\"value\":\"2\"}]}}"));
        assertTrue(((Checkable) row(v, 1)).isChecked());
        assertTrue(v.isFinishing());
        Intent route = next(CalculateRouteActivity.class);
        assertEnd(route, 29.5648, 106.4609);
        // The pick is uploaded with the chosen place as object and the recognised text as
        // primitive.
        String rec = TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*)");
        assertTrue(rec, rec.contains("\"object\":\"重庆大学\"") && rec.contains("\"primitive\":\"导航去重庆\""));
    }

    @Test
    public void voiceNavShortLastPage() {
        // Twelve entries over three pages, so the last page holds only entries 10 and 11, with
        // 重庆科技馆 second.
        DuiVoiceSearchActivity v = voiceList(dm("导航", widget(12, 1, 3, "cloud"), "\"input\":\"导航去重庆\""));
        say(dm("sys.用户选择", widget(12, 3, 3, "api"), "\"input\":\"下一页\""));
        assertEquals("3/3", page(v));
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.rv_map_voice_search)).getAdapter().getItemCount());
        assertEquals("重庆科技馆", text(row(v, 1), R.id.search_item_title));
    }

    @Test
    public void voiceNavFollowUps() {
        // a pick still pending when the page opens has no list to pick from
        String pick = dm("sys.用户选择", ",\"widget\":{\"dataSource\":\"selected\"}" + command(3),
                "\"semantics\":{\"request\":{\"slots\":[{\"value\":\"选择\"},{\"value\":\"%s\"}]}}");
        // A pending pick delivered to a list screen that has no results; the only check is that no
        // EventBus subscriber error is logged, which close verifies.
        voiceList(String.format(pick, "2"));
        // before the first fix a tap has no start point: nothing opens
        DuiVoiceSearchActivity v = voiceList(RESULTS);
        // With no fix yet, tapping a row starts nothing and the screen stays open.
        row(v, 2).performClick();
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(v.isFinishing());

        fix();
        v = voiceList(RESULTS);
        // After the fix, tapping row 2 (entry 2, 解放碑) starts direct navigation with gps and
        // finishes the list.
        row(v, 2).performClick();
        idle();
        Intent nav = next(DirectRouteNaviActivity.class);
        assertTrue(nav.getBooleanExtra("gps", false));
        assertEnd(nav, 29.5573, 106.5775);
        assertTrue(v.isFinishing());

        // With a single result, "确认" routes to the command's point, entry 0 here.
        v = voiceList(dm("导航", widget(1, 1, 1, "cloud"), "\"input\":\"导航去重庆北站\""));
        assertEquals("1/1", page(v));
        say(dm("sys.确认", command(0), "\"input\":\"确认\""));
        assertEnd(next(CalculateRouteActivity.class), 29.6091, 106.551);
        assertTrue(TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*)").contains("\"object\":\"重庆北站\""));

        // a pick the list can't number still goes where the voice cloud resolved it
        voiceList(RESULTS);
        // "最后一个" cannot be turned into a row number, so the route uses the command's point, entry
        // 3 (洪崖洞).
        say(String.format(pick, "最后一个"));
        assertEnd(next(CalculateRouteActivity.class), 29.5633, 106.579);

        v = voiceList(RESULTS);
        // A navi command with quit false keeps the list as it was; quit true finishes it.
        say("{\"dm\":{\"command\":{\"api\":\"navi\",\"param\":{\"quit\":\"false\"}}}}");
        assertFalse(v.isFinishing());
        assertEquals("重庆北站", text(row(v, 0), R.id.search_item_title));
        say("{\"dm\":{\"command\":{\"api\":\"navi\",\"param\":{\"quit\":\"true\"}}}}");
        assertTrue(v.isFinishing());

        v = voiceList(RESULTS);
        // "取消" finishes the list.
        say(dm("sys.取消", "", "\"input\":\"取消\""));
        assertTrue(v.isFinishing());
    }

    @Test
    public void routeScreens() {
        Context app = RuntimeEnvironment.getApplication();
        // Start and end are given directly; 6.2km matches the straight-line distance worked out
        // for 重庆北站 in mapSearch.
        Intent i = new Intent(app, DirectRouteNaviActivity.class).putExtra("gps", true)
                .putExtra("start", new NaviLatLng(29.558, 106.577)).putExtra("end", new NaviLatLng(29.6091, 106.551));
        DirectRouteNaviActivity d = open(DirectRouteNaviActivity.class, i);
        assertEquals("驾车路线，全程6.2km，实时导航中", text(d, R.id.tv_route_info));
        // Finishing lets open destroy this screen before it starts the next one.
        d.finish();
        // Without the gps extra, the same route is shown as simulated navigation rather than
        // real-time navigation.
        i.removeExtra("gps");
        d = open(DirectRouteNaviActivity.class, i);
        assertEquals("驾车路线，全程6.2km，模拟导航中", text(d, R.id.tv_route_info));
        d.finish();
        i = new Intent(app, CalculateRouteActivity.class).putExtra("start", new NaviLatLng(29.558, 106.577)).putExtra("end", new NaviLatLng(29.5648, 106.4609));
        CalculateRouteActivity c = open(CalculateRouteActivity.class, i);
        // 11.3km: 0.0068° north is about 0.76 km and 0.1161° west about 11.2 km, and
        // √(0.76²+11.2²) ≈ 11.3.
        assertEquals("驾车路线，全程11.3km", text(c, R.id.tv_route_info));
    }

    @Test
    public void voiceSearchList() {
        // The search that VoiceSearchActivity reads when it starts; it stays sticky until reset
        // removes it, so both screens below receive it.
        EventBus.getDefault().postSticky(new XwResEvent("导航", "重庆"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VoiceSearchActivity.class);
        // before the first fix neither a tap nor a spoken ordinal has a start point: nothing opens
        VoiceSearchActivity v = open(VoiceSearchActivity.class, start);
        ((ListView) v.findViewById(R.id.lv_map_voice_search)).performItemClick(null, 0, 0);
        // Spoken list controls arrive as 导航列表控制 events that carry the spoken text.
        EventBus.getDefault().post(new XwResEvent("导航列表控制", "第一个"));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        v.finish();

        fix();
        v = open(VoiceSearchActivity.class, start);
        View w = v.getWindow().getDecorView();
        ListView list = v.findViewById(R.id.lv_map_voice_search);
        assertEquals("导航去：重庆", text(w, R.id.tv_title));
        // A single view shows "1/2" here; the first page has five of the results.
        assertEquals("1/2", text(w, R.id.tv_voice_serach_page));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("重庆北站", listRow(list, 0, R.id.search_item_title));
        assertEquals("6.2km", listRow(list, 0, R.id.search_item_distance));
        // Page two holds the remaining two rows.
        click(v, R.id.tv_map_search_next);
        assertEquals("2/2", text(w, R.id.tv_voice_serach_page));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("重庆动物园", listRow(list, 1, R.id.search_item_title));
        // this page has two entries: a fifth picks nothing (nor does a failed distance search change it)
        v.onDistanceSearched(null, 1804);
        EventBus.getDefault().post(new XwResEvent("导航列表控制", "第五个"));
        // Next on the last page does not move and shows a toast.
        click(v, R.id.tv_map_search_next);
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        // "上一页" said aloud goes back a page, the same as the button would.
        EventBus.getDefault().post(new XwResEvent("导航列表控制", "上一页"));
        idle();
        assertEquals("1/2", text(w, R.id.tv_voice_serach_page));
        assertEquals("重庆火锅(解放碑店)", listRow(list, 4, R.id.search_item_title));
        assertEquals("0.2km", listRow(list, 4, R.id.search_item_distance));
        // A tapped row starts navigation but keeps the screen open; a spoken ordinal starts
        // navigation and finishes the screen, so "第二个" goes to 重庆西站.
        list.performItemClick(null, 0, 0);
        assertEnd(next(DirectRouteNaviActivity.class), 29.6091, 106.551);
        assertFalse(v.isFinishing());
        EventBus.getDefault().post(new XwResEvent("导航列表控制", "第二个"));
        idle();
        assertEnd(next(DirectRouteNaviActivity.class), 29.4963, 106.4368);
        assertTrue(v.isFinishing());
    }
}
