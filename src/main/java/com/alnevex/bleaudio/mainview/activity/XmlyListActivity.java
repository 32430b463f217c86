/*
 * Shows a list screen in one of two modes, chosen once in initAdapter from static flags. In album
 * mode it pages through an album's tracks from the albums/browse endpoint, sending the intent's id
 * and pageNo. Each response is merged into mAlbums and mAlbumsList on the UI thread, and
 * mMusicList is then rebuilt through getMp3s. In voice mode it lists entries taken whole from
 * MediaUtil.getXmlyDianTaiEnity(), with refresh and load-more turned off. Tapping a row in either
 * mode posts a sticky MusicFromEvent, hands the SongInfo list and row position to MusicManager,
 * and opens PlayingDetailActivity. Main-thread EventBus subscriptions close the screen or drive
 * the playing icon, and they last from the register in onCreate to the unregister in onDestroy.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.entity.XmlyDianTaiEnity;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.music.view.VoisePlayingIcon;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.xmly.IHttpCallback;
import com.alnevex.bleaudio.xmly.enity.Albums;
import com.alnevex.bleaudio.xmly.tools.RequestNet;
import com.google.gson.Gson;
import com.lzx.musiclibrary.aidl.model.AlbumInfo;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 喜马拉雅专辑列表
 */
public class XmlyListActivity extends BaseActivity {

    @BindView(R.id.xmly_list_back)
    ImageView ivBack;
    @BindView(R.id.xmly_list_title)
    TextView tvTitle;
    @BindView(R.id.xmly_list_media)
    VoisePlayingIcon meidia;
    @BindView(R.id.xmlylist)
    RecyclerView recyclerView;
    @BindView(R.id.smartrefreshLayout)
    SmartRefreshLayout smartrefreshLayout;
    MyBaseAdapter<Albums.Tracks> adapter;//专辑adapter
    MyBaseAdapter<XmlyDianTaiEnity.Content> adapterVoice;//电台adapter
    /**
     * Backing list of the album-mode adapter: each page's tracks are appended here, and a refresh
     * clears it.
     */
    ArrayList<Albums.Tracks> mAlbumsList = new ArrayList<>();
    /**
     * Album built up across pages; when its tracks are null, the next response replaces it whole,
     * and a refresh swaps in a new instance to start again.
     */
    Albums mAlbums = new Albums();
    Context mContext;

    /**
     * Album id read from the intent extra "id" (0 when absent) and sent as album_id.
     */
    int id = 0;
    /**
     * Starts at 1. Refresh resets it to 1, load-more adds 1, and it is stepped back when a
     * response brings no tracks or the request fails.
     */
    int pageNo=1;

    /**
     * Backing list of the voice-mode adapter, copied once from the entity in initAdapter.
     */
    ArrayList<XmlyDianTaiEnity.Content> mVoiceList = new ArrayList<>();
    XmlyDianTaiEnity xmlyDianTaiEnity=new XmlyDianTaiEnity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_xmly_list);
        ButterKnife.bind(this);
        mContext = this;
        tvTitle.setText("媒体源");
        // Sets the icon's starting state from the global flag; after that, musicIsPlaying keeps it
        // in step.
        if (MyConstants.musicIsPlaying) {
            meidia.start();
        } else {
            meidia.stop();
        }

        // In album mode this also starts the first page request through initData.
        initAdapter();
    }

    /**
     * Reads the id again on every call, so a refresh asks for the album the intent names, then
     * requests page pageNo.
     */
    private void initData() {
        id = getIntent().getIntExtra("id", 0);
        getAlbumsBrowse();
    }


    private void initAdapter() {
        // Lets the layout start load-more by itself when the list is scrolled to the bottom.
        smartrefreshLayout.setEnableAutoLoadmore(true);//滚动到底部
        smartrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
                // After a 2000 ms delay, page, list and album are reset before the request so the
                // first response rebuilds everything from page 1; finishRefresh runs as soon as
                // the request is sent, not when it returns.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo=1;
                        mAlbumsList.clear();
                        adapter.notifyDataSetChanged();
                        mAlbums = new Albums();
                        initData();
                        refreshlayout.finishRefresh();
                        // Re-opens load-more so paging can continue after the refresh.
                        refreshlayout.setLoadmoreFinished(false);
                    }
                }, 2000);
            }
        });
        smartrefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with page 1 shown, load-more asks for page 2; if page 2 comes
                        // back empty, pageNo drops back to 1, so the next load-more asks for page
                        // 2 again.
                        pageNo++;
                        getAlbumsBrowse();
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Album mode when MediaUtil.isClickGrid is set or MyConstants.lastMusicList holds
        // "clickIn"; voice mode when it holds "voiceIn"; otherwise no adapter is set and nothing
        // is requested.
        if (MediaUtil.isClickGrid||MyConstants.lastMusicList=="clickIn") {
            initData();
            adapter = new MyBaseAdapter<Albums.Tracks>(this, R.layout.item_xmly_list, mAlbumsList) {
                @Override
                public void convert(BaseViewHolder holder, Albums.Tracks track, int position) {
                    TextView title = holder.getView(R.id.xmly_item_title);
                    TextView category = holder.getView(R.id.xmly_item_category);
                    title.setText(track.getTrack_title());
                    // Every row shows the same album title, taken from mAlbums rather than from
                    // the track.
                    category.setText(mAlbums.getAlbum_title());
                    holder.getView(R.id.xmly_item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyConstants.isLocalMusicing = false;
                            // position indexes mMusicList, which getMp3s(mAlbums) rebuilds after
                            // each response from tracks that grow in the same order as
                            // mAlbumsList, so the tapped row and the played song match.
                            EventBus.getDefault().postSticky(new MusicFromEvent("xmly", position, mMusicList));
                            MusicManager.get().playMusic(mMusicList, position);
                            Intent intentPlayingDetailActivity = new Intent(XmlyListActivity.this, PlayingDetailActivity.class);
                            startActivity(intentPlayingDetailActivity);
                        }
                    });
                }
            };
            recyclerView.setAdapter(adapter);
        } else if (MyConstants.lastMusicList=="voiceIn") {
            // The voice list comes complete from MediaUtil, so paging and refresh are disabled for
            // this mode.
            xmlyDianTaiEnity = MediaUtil.getXmlyDianTaiEnity();
            mVoiceList.clear();
            mVoiceList.addAll(xmlyDianTaiEnity.getContent());
            smartrefreshLayout.setEnableLoadmore(false);
            smartrefreshLayout.setEnableRefresh(false);
            adapterVoice = new MyBaseAdapter<XmlyDianTaiEnity.Content>(this, R.layout.item_xmly_list, mVoiceList) {
                @Override
                public void convert(BaseViewHolder holder, XmlyDianTaiEnity.Content content, final int position) {
                    TextView title = holder.getView(R.id.xmly_item_title);
                    TextView category = holder.getView(R.id.xmly_item_category);
                    title.setText(content.getTitle());
                    category.setText(content.getSubTitle());
                    // Each bound row overwrites the screen title with its subtitle, so the title
                    // shows whichever row was bound last.
                    tvTitle.setText(content.getSubTitle());
                    holder.getView(R.id.xmly_item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyConstants.isLocalMusicing = false;
                            // Rebuilds the shared mMusicList from the whole entity on each tap, so
                            // the posted event and the player get the full list and the tapped
                            // index.
                            List<SongInfo> mp3s = getMp3s(xmlyDianTaiEnity);
                            EventBus.getDefault().postSticky(new MusicFromEvent("xmly", position, mp3s));
                            MusicManager.get().playMusic(mp3s, position);
                            Intent intentPlayingDetailActivity = new Intent(XmlyListActivity.this, PlayingDetailActivity.class);
                            startActivity(intentPlayingDetailActivity);
                        }
                    });
                }
            };
            recyclerView.setAdapter(adapterVoice);
            adapterVoice.notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the shared mMusicList and returns that same object, so a list returned
     * earlier changes as well; the song id is the index as text, e.g. the third entry gets "2". A
     * null entity or null content gives an empty list.
     */
    private List<SongInfo> getMp3s(XmlyDianTaiEnity dianTai) {
        mMusicList.clear();
        if (dianTai != null && dianTai.getContent() != null) {
            for (int i = 0; i < dianTai.getContent().size(); i++) {
                XmlyDianTaiEnity.Content content = dianTai.getContent().get(i);
                SongInfo songInfo = new SongInfo();
                songInfo.setSongUrl(content.getLinkUrl());
                AlbumInfo albumInfo = new AlbumInfo();
                songInfo.setSongId("" + i);
                albumInfo.setAlbumCover(content.getImageUrl());
                songInfo.setArtist(content.getSubTitle());
                songInfo.setSongName(content.getTitle());
                songInfo.setAlbumInfo(albumInfo);
                mMusicList.add(songInfo);
            }
        }
        return mMusicList;
    }

    /**
     * Shared by both getMp3s overloads and the album row click; it always holds the list built
     * last.
     */
    private List<SongInfo> mMusicList = new ArrayList<SongInfo>();

    /**
     * Album overload: song id from the track id, URL from the 64 m4a play link, cover from the
     * large cover, and the album title as the artist for every song.
     */
    private List<SongInfo> getMp3s(Albums albums) {
        mMusicList.clear();
        if (albums != null && albums.getTracks() != null) {
            for (int i = 0; i < albums.getTracks().size(); i++) {
                Albums.Tracks track = albums.getTracks().get(i);
                SongInfo songInfo = new SongInfo();
                songInfo.setSongId("" + track.getId());
                songInfo.setSongUrl(track.getPlay_url_64_m4a());
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.setAlbumCover(track.getCover_url_large());
                songInfo.setArtist(albums.getAlbum_title());
                songInfo.setSongName(track.getTrack_title());
                songInfo.setAlbumInfo(albumInfo);
                mMusicList.add(songInfo);
            }
        }
        return mMusicList;
    }

    void getAlbumsBrowse() {
        HashMap<String, String> params = new HashMap<>();
        // Example: id 42 on page 3 sends album_id "42", sort "asc", page "3".
        params.put("album_id", "" + id);
        params.put("sort", "asc");
        params.put("page", pageNo+"");
        RequestNet.baseGetRequest("http://api.ximalaya.com/albums/browse", params, new IHttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed request does not change the lists; only the page counter is stepped
                // back.
                LogUtils.e("C偶误" + errorCode + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The step back makes the next load-more ask for the failed page again.
                        pageNo--;
                        ToastUtils.showShort("加载失败，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Response response, String finalurl) throws IOException {
                // OkHttp lets the body be read only once, so the string is reused below. This runs
                // off the UI thread; the lists are changed on the UI thread, where the adapter and
                // the player read them.
                String string = response.body().string();
                LogUtils.e("string = " + string);
                // Parsed off the UI thread; tempAlbums holds only this page's tracks.
                final Albums tempAlbums=new Gson().fromJson(string, Albums.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For the first page the whole parsed album is kept, title included; later
                        // pages only add their tracks to a new list set on mAlbums.
                        if(mAlbums.getTracks()==null){
                            mAlbums=new Gson().fromJson(string, Albums.class);
                        }else {
                            ArrayList<Albums.Tracks> tracks = new ArrayList<>();
                            tracks.addAll(mAlbums.getTracks());
                            tracks.addAll(tempAlbums.getTracks());
                            mAlbums.setTracks(tracks);
                        }
                        // Example: pages of 20 and then 20 tracks leave mAlbumsList, mAlbums'
                        // tracks and mMusicList with 40 entries each, in the same order.
                        mAlbumsList.addAll(tempAlbums.getTracks());
                        getMp3s(mAlbums);
                        // Counts the page just received, so a page past the album's end shows
                        // the toast. The step back makes the next load-more ask for the same
                        // page.
                        if (tempAlbums.getTracks().size() <= 0) {
                            pageNo--;
                            ToastUtils.showShort("没有更多内容");
                        }
                        tvTitle.setText(mAlbums.getAlbum_title());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @OnClick({R.id.xmly_list_back, R.id.xmly_list_media})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xmly_list_back:
                finish();
                break;
            case R.id.xmly_list_media:
                // While something is playing, it replays the current song, sets
                // MediaUtil.isXmlyListRightIn and opens the detail screen; otherwise it opens the
                // music source screen.
                if (MusicManager.isPlaying()) {
                    MusicManager.get().playMusicByInfo(MusicManager.get().getCurrPlayingMusic());
                    MediaUtil.isXmlyListRightIn=true;
                    Intent intent = new Intent(this, PlayingDetailActivity.class);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(this, MusicSourceActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so the next opening falls into album mode only if the grid or the music tab's
        // playing icon sets it again.
        MediaUtil.isClickGrid=false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the media-in flag whenever the screen leaves the foreground, not only when it is
        // destroyed.
        MediaUtil.setIsmediain(false);
    }

    /**
     * Being sticky, an event posted before this screen opened is delivered at register and closes
     * it at once when isShowVoiceMain is true.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowVoiceMainEvent(ShowVoiceMainEvent showVoiceMainEvent) {
        LogUtils.d("---onShowVoiceMainEvent---" + showVoiceMainEvent.isShowVoiceMain());
        if (showVoiceMainEvent.isShowVoiceMain()) {
            finish();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void musicIsPlaying(MusicIsPlayingEvent musicIsPlayingEvent) {
        if (musicIsPlayingEvent.isMusicPlaying()) {
            meidia.start();
        } else {
            meidia.stop();
        }
    }

}
