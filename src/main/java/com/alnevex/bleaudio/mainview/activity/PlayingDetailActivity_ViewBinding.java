/*
 * Binds the playing-detail screen's views. The two-argument constructor looks up each view by id
 * under a root view, stores it in the activity's fields, and gives the five tappable views a
 * debouncing listener that calls onViewClicked. The tappable views are also kept here so unbind
 * can null the fields and then remove their listeners. unbind works once; a second call throws.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.setting.MusicCircleImageView;

public class PlayingDetailActivity_ViewBinding implements Unbinder {
  private PlayingDetailActivity target;

  /**
   * Tappable views are kept only so unbind can detach their listeners after the activity's fields
   * are cleared.
   */
  private View ivBackView;

  private View ivRightView;

  private View songFrontView;

  private View songNextView;

  private View songPauseView;

  @UiThread
  public PlayingDetailActivity_ViewBinding(PlayingDetailActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayingDetailActivity_ViewBinding(final PlayingDetailActivity target, View source) {
    this.target = target;

    View view;
    // A view missing from the layout, or of another type, makes the lookup throw with the quoted
    // text naming the field; binding stops at the first such failure.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'seekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a tap that arrives before the previous tap's reset has run,
    // across all such buttons, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_righticon, "field 'ivRight' and method 'onViewClicked'");
    target.ivRight = Utils.castView(view, R.id.iv_righticon, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'tvSongArtist'", TextView.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'tvSongName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.song_front, "field 'ivSongFront' and method 'onViewClicked'");
    target.ivSongFront = Utils.castView(view, R.id.song_front, "field 'ivSongFront'", ImageView.class);
    songFrontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.song_next, "field 'ivSongNext' and method 'onViewClicked'");
    target.ivSongNext = Utils.castView(view, R.id.song_next, "field 'ivSongNext'", ImageView.class);
    songNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.song_pause, "field 'ivSongPause' and method 'onViewClicked'");
    target.ivSongPause = Utils.castView(view, R.id.song_pause, "field 'ivSongPause'", ImageView.class);
    songPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivSongImg = Utils.findRequiredViewAsType(source, R.id.songimg, "field 'ivSongImg'", MusicCircleImageView.class);
    target.song_source = Utils.findRequiredViewAsType(source, R.id.song_source, "field 'song_source'", TextView.class);
    target.tvSongNowTime = Utils.findRequiredViewAsType(source, R.id.song_nowtime, "field 'tvSongNowTime'", TextView.class);
    target.tvSongTotalTime = Utils.findRequiredViewAsType(source, R.id.song_totaltime, "field 'tvSongTotalTime'", TextView.class);
    target.ivSongSource = Utils.findRequiredViewAsType(source, R.id.iv_song_source, "field 'ivSongSource'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayingDetailActivity target = this.target;
    // Clearing target first makes any second call fail here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.tvSongArtist = null;
    target.tvSongName = null;
    target.ivSongFront = null;
    target.ivSongNext = null;
    target.ivSongPause = null;
    target.ivSongImg = null;
    target.song_source = null;
    target.tvSongNowTime = null;
    target.tvSongTotalTime = null;
    target.ivSongSource = null;

    // Listeners are removed through the views kept here, since the activity's fields were just
    // nulled.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    songFrontView.setOnClickListener(null);
    songFrontView = null;
    songNextView.setOnClickListener(null);
    songNextView = null;
    songPauseView.setOnClickListener(null);
    songPauseView = null;
  }
}
