/*
 * ButterKnife binding for XmlyListActivity. The constructor looks up each required view by id,
 * stores it in the activity's fields, and routes clicks on the back and media views through
 * debounced listeners to target.onClick. unbind nulls those fields, detaches both listeners, and
 * throws if the bindings were already cleared.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.music.view.VoisePlayingIcon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class XmlyListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is what lets a second unbind be detected.
   */
  private XmlyListActivity target;

  /**
   * Kept so unbind can remove the click listener it set on this view.
   */
  private View ivBackView;

  private View meidiaView;

  @UiThread
  public XmlyListActivity_ViewBinding(XmlyListActivity target) {
    // Binds against the window's decor view, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XmlyListActivity_ViewBinding(final XmlyListActivity target, View source) {
    this.target = target;

    View view;
    target.smartrefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartrefreshLayout, "field 'smartrefreshLayout'", SmartRefreshLayout.class);
    // findRequiredView fails with a message naming the field and method when the layout has no
    // view with this id.
    view = Utils.findRequiredView(source, R.id.xmly_list_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.xmly_list_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores a click that arrives right after one it has just handled, so
    // a quick double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.xmly_list_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.xmly_list_media, "field 'meidia' and method 'onClick'");
    target.meidia = Utils.castView(view, R.id.xmly_list_media, "field 'meidia'", VoisePlayingIcon.class);
    meidiaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.xmlylist, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XmlyListActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smartrefreshLayout = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.meidia = null;
    target.recyclerView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    meidiaView.setOnClickListener(null);
    meidiaView = null;
  }
}
