/*
 * Connects a MapFragment to its inflated layout: the constructor looks up each view by id, assigns
 * it to the matching target field, and for five clickable views installs a debouncing listener
 * that forwards to target.onViewClicked. It keeps its own references to those five views so unbind
 * can later detach their listeners. The expected order is one construction per view hierarchy
 * followed by one unbind, which clears every assigned field.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.alnevex.bleaudio.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  /**
   * Only views that received a click listener are kept here; views bound without one are cleared
   * through the target alone.
   */
  private View ivMapMyLocationView;
  private View ivMapBackView;
  private View tvMainKeywordsView;
  private View cleanKeywordsView;
  private View btStartNavView;

  /**
   * Each lookup throws IllegalStateException naming the field when the id is absent from source or
   * the view has the wrong type, so layout and fragment must agree on all eleven views.
   */
  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    target.mvMapview = Utils.findRequiredViewAsType(source, R.id.mv_mapview, "field 'mvMapview'", MapView.class);
    view = Utils.findRequiredView(source, R.id.iv_map_my_location, "field 'ivMapMyLocation' and method 'onViewClicked'");
    target.ivMapMyLocation = Utils.castView(view, R.id.iv_map_my_location, "field 'ivMapMyLocation'", ImageView.class);
    ivMapMyLocationView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has finished
    // with the previous one, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map_back, "field 'ivMapBack' and method 'onViewClicked'");
    target.ivMapBack = Utils.castView(view, R.id.iv_map_back, "field 'ivMapBack'", ImageButton.class);
    ivMapBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_main_keywords, "field 'tvMainKeywords' and method 'onViewClicked'");
    target.tvMainKeywords = Utils.castView(view, R.id.tv_main_keywords, "field 'tvMainKeywords'", TextView.class);
    tvMainKeywordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clean_keywords, "field 'cleanKeywords' and method 'onViewClicked'");
    target.cleanKeywords = Utils.castView(view, R.id.clean_keywords, "field 'cleanKeywords'", ImageView.class);
    cleanKeywordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlBottomStartNav = Utils.findRequiredViewAsType(source, R.id.rl_bottom_start_nav, "field 'rlBottomStartNav'", AutoRelativeLayout.class);
    target.llMapSearch = Utils.findRequiredViewAsType(source, R.id.ll_map_search, "field 'llMapSearch'", AutoLinearLayout.class);
    target.tvMapSearchResultName = Utils.findRequiredViewAsType(source, R.id.tv_map_search_result_name, "field 'tvMapSearchResultName'", TextView.class);
    target.tvMapSearchResultAddress = Utils.findRequiredViewAsType(source, R.id.tv_map_search_result_address, "field 'tvMapSearchResultAddress'", TextView.class);
    target.tvMapSearchResultDistance = Utils.findRequiredViewAsType(source, R.id.tv_map_search_result_distance, "field 'tvMapSearchResultDistance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_start_nav, "field 'btStartNav' and method 'onViewClicked'");
    target.btStartNav = Utils.castView(view, R.id.bt_start_nav, "field 'btStartNav'", Button.class);
    btStartNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // A second unbind finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mvMapview = null;
    target.ivMapMyLocation = null;
    target.ivMapBack = null;
    target.tvMainKeywords = null;
    target.cleanKeywords = null;
    target.rlBottomStartNav = null;
    target.llMapSearch = null;
    target.tvMapSearchResultName = null;
    target.tvMapSearchResultAddress = null;
    target.tvMapSearchResultDistance = null;
    target.btStartNav = null;

    // The anonymous listeners capture the fragment, so they are removed from the views themselves,
    // which may outlive this binding.
    ivMapMyLocationView.setOnClickListener(null);
    ivMapMyLocationView = null;
    ivMapBackView.setOnClickListener(null);
    ivMapBackView = null;
    tvMainKeywordsView.setOnClickListener(null);
    tvMainKeywordsView = null;
    cleanKeywordsView.setOnClickListener(null);
    cleanKeywordsView = null;
    btStartNavView.setOnClickListener(null);
    btStartNavView = null;
  }
}
