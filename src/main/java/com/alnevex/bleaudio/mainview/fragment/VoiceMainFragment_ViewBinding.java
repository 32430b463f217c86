/*
 * Connects VoiceMainFragment to its inflated layout. The constructor finds five TextViews by id
 * and stores them in the fragment's fields. The title and the first question also get a debouncing
 * click listener that forwards to onViewClicked. unbind undoes all of this once: it nulls the
 * fields and removes those two listeners.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnevex.bleaudio.R;

public class VoiceMainFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, where a null value marks the bindings as already released.
   */
  private VoiceMainFragment target;

  /**
   * Kept only so unbind can remove the title's click listener.
   */
  private View tvVoiceTitleView;

  private View tvQuestion1View;

  @UiThread
  public VoiceMainFragment_ViewBinding(final VoiceMainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and its message names the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.tv_voice_title, "field 'tvVoiceTitle' and method 'onViewClicked'");
    target.tvVoiceTitle = Utils.castView(view, R.id.tv_voice_title, "field 'tvVoiceTitle'", TextView.class);
    tvVoiceTitleView = view;
    // DebouncingOnClickListener drops a click that follows another one too closely, so a quick
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_question1, "field 'tvQuestion1' and method 'onViewClicked'");
    target.tvQuestion1 = Utils.castView(view, R.id.tv_question1, "field 'tvQuestion1'", TextView.class);
    tvQuestion1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three questions get fields but no click listener.
    target.tvQuestion2 = Utils.findRequiredViewAsType(source, R.id.tv_question2, "field 'tvQuestion2'", TextView.class);
    target.tvQuestion3 = Utils.findRequiredViewAsType(source, R.id.tv_question3, "field 'tvQuestion3'", TextView.class);
    target.tvQuestion4 = Utils.findRequiredViewAsType(source, R.id.tv_question4, "field 'tvQuestion4'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceMainFragment target = this.target;
    // A second call to unbind throws here instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVoiceTitle = null;
    target.tvQuestion1 = null;
    target.tvQuestion2 = null;
    target.tvQuestion3 = null;
    target.tvQuestion4 = null;

    tvVoiceTitleView.setOnClickListener(null);
    tvVoiceTitleView = null;
    tvQuestion1View.setOnClickListener(null);
    tvQuestion1View = null;
  }
}
