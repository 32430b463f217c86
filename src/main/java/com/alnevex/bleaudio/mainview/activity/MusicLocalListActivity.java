/*
 * Shows the device's local songs in a list and starts playback when a row is tapped. onCreate
 * binds the views, then builds the adapter over mMusicList, then fills that list from MediaUtil's
 * shared song list, scanning only when that list is empty. Each row shows artwork, title and
 * artist. A tap sets MyConstants.isLocalMusicing, posts a sticky MusicFromEvent, starts playback
 * through MusicManager and opens PlayingDetailActivity.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.utils.MyConstants;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地音乐列表
 */
public class MusicLocalListActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.localsonglist)
    RecyclerView recyclerView;

    MyBaseAdapter<SongInfo> adapter;

    /**
     * Backing list for the adapter and for playback; it is filled once, in initData, from
     * MediaUtil's shared list.
     */
    private List<SongInfo> mMusicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_local_list);
        ButterKnife.bind(this);
        tvTitle.setText("媒体源");
        // initAdapter must run before initData, because initData calls
        // adapter.notifyDataSetChanged and adapter is still null until initAdapter assigns it.
        initAdapter();
        initData();
    }

    private void initData() {

        // Songs are fetched with MediaUtil.getSongInfos only when the shared list is empty, so
        // later visits reuse the list stored by the first one.
        if (MediaUtil.getmMusicList().size() <= 0) {
            List<SongInfo> songInfos = MediaUtil.getSongInfos(this);
            MediaUtil.setmMusicList(songInfos);
        }
        mMusicList.addAll(MediaUtil.getmMusicList());
        // The adapter was built over mMusicList, so this refresh is what makes the newly added
        // songs appear.
        adapter.notifyDataSetChanged();

    }

    private void initAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyBaseAdapter<SongInfo>(MusicLocalListActivity.this, R.layout.item_localsong, mMusicList) {
            @Override
            public void convert(BaseViewHolder holder, SongInfo songInfo, final int position) {
                ImageView imageView = holder.getView(R.id.song_img);
                TextView name = holder.getView(R.id.song_name);
                TextView artist = holder.getView(R.id.song_artist);
                // Either id stays null when the song or its album info is missing, and getArtwork
                // receives that null.
                Long songId = null;
                Long albumId = null;
                if (songInfo.getSongId() != null) {
                    songId = Long.valueOf(songInfo.getSongId());
                }
                if (songInfo.getAlbumInfo() != null) {
                    LogUtils.d("albumId:" + songInfo.getAlbumInfo().getAlbumId());

                    albumId = Long.valueOf(songInfo.getAlbumInfo().getAlbumId());
                }
                Bitmap bitmap = MediaUtil.getArtwork(MusicLocalListActivity.this, songId, albumId, true, true);
                LogUtil.e("---updateUI---" + songInfo.getSongId() + "|" + songInfo.getSongName() +
                        "|" + (songInfo.getAlbumInfo() != null ? songInfo.getAlbumInfo().getAlbumId() : null)
                        + "|" + songInfo.getDuration());

                imageView.setImageBitmap(bitmap);
                name.setText(songInfo.getSongName());

                artist.setText(songInfo.getArtist());

                // The listener keeps the position this row was bound with, and that position
                // indexes both the event and MusicManager's playback list.
                holder.getView(R.id.song_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyConstants.isLocalMusicing = true;
                        // A sticky post keeps the event after delivery, so PlayingDetailActivity,
                        // started just below, can still receive it when it registers.
                        EventBus.getDefault().postSticky(new MusicFromEvent("local",position,mMusicList));
                        MusicManager.get().playMusic(mMusicList, position);
                        Intent intentPlayingDetailActivity = new Intent(MusicLocalListActivity.this, PlayingDetailActivity.class);
                        startActivity(intentPlayingDetailActivity);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
