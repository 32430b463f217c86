/*
 * Shows a music browser: a horizontal strip of category titles above a three-column grid of albums
 * for the chosen category, with a playing-state icon. Titles come from a preference string, or
 * from StringUtil.defaultCategorys when it is empty. Choosing a title, pulling to refresh or
 * loading more all go through getCertainCategory, which fetches one page of 21 albums and appends
 * it to grids on the UI thread. The shared pageNo, catagerayid, titles and grids fields tie these
 * paths together. EventBus events reload the categories or switch the playing icon on and off.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.XmlyCategoryActivity;
import com.alnevex.bleaudio.mainview.activity.XmlyListActivity;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.music.view.VoisePlayingIcon;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.xmly.IHttpCallback;
import com.alnevex.bleaudio.xmly.enity.Catageray;
import com.alnevex.bleaudio.xmly.enity.CertainCategory;
import com.alnevex.bleaudio.xmly.tools.AccessTokenManager;
import com.alnevex.bleaudio.xmly.tools.RequestNet;
import com.alnevex.bleaudio.xmly.tools.StringUtil;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends BaseFragment {

    @BindView(R.id.music_revycler)
    RecyclerView music_revycler;


    @BindView(R.id.music_gridview)
    RecyclerView music_gridview;
    @BindView(R.id.smartrefreshLayout)
    SmartRefreshLayout smartrefreshLayout;

    /**
     * Backs the title strip; its rows read titles, which is cleared and refilled in place and
     * never reassigned.
     */
    MyBaseAdapter<Catageray> adapterTitle;

    /**
     * Backs the album grid over grids; a click on a cell opens the album list for that album.
     */
    MyBaseAdapter<CertainCategory.Album> adapterGrid;

    @BindView(R.id.vpi_music_media)
    VoisePlayingIcon vpi_music_media;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    @BindView(R.id.music_add)
    ImageView music_add;

    public MusicFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with empty arguments.
     *
     * @return A new instance of fragment MusicFragment.
     */
    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance puts an empty Bundle in, so this branch runs, but both strings stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Must run before getCategory, because getCategory calls notifyDataSetChanged on both adapters
     * built here.
     */
    private void initView() {
        // Sets the icon from the last known state, which the sticky musicIsPlaying handler keeps
        // in MyConstants.
        if (MyConstants.musicIsPlaying) {
            vpi_music_media.start();
        } else {
            vpi_music_media.stop();
        }

        smartrefreshLayout.setEnableAutoLoadmore(true);
        smartrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
                // Waits two seconds before refreshing, then resets to page 1 and clears the grid.
                // The refresh indicator is closed right after the request is sent, not when the
                // response arrives.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        grids.clear();
                        adapterGrid.notifyDataSetChanged();
                        getCertainCategory();
                        refreshlayout.finishRefresh();
                        // Re-arms load-more, in case an earlier load marked the list as finished.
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
                        // Moves to the next 1-based page before fetching it. If that page comes
                        // back empty or fails, the response handler steps pageNo back.
                        pageNo++;
                        getCertainCategory();
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        music_revycler.setHasFixedSize(true);
        music_revycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        music_revycler.setLayoutManager(linearLayoutManager);


        adapterTitle = new MyBaseAdapter<Catageray>(mActivity, R.layout.item_music_hlistview, titles) {
            @Override
            public void convert(BaseViewHolder holder, final Catageray catageray, final int position) {
                holder.setText(R.id.item_music_list_name, catageray.getCategory_name());
                ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.item_musice_list_layout);
                // The chosen title is drawn at 24 and the others at 18, so each bind reflects the
                // flags set by the click handler below.
                if (catageray.isChosed()) {
                    ((TextView) holder.getView(R.id.item_music_list_name)).setTextSize(24);
                    holder.getView(R.id.view).setVisibility(View.GONE);
                } else {
                    ((TextView) holder.getView(R.id.item_music_list_name)).setTextSize(18);
                    holder.getView(R.id.view).setVisibility(View.GONE);
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps a single selection: clears every chosen flag, then sets only the
                        // clicked position before redrawing the strip.
                        for (Catageray title : titles) {
                            if (title.isChosed()) {
                                title.setChosed(false);
                            }
                        }
                        titles.get(position).setChosed(true);
                        adapterTitle.notifyDataSetChanged();
                        try {
                            // The scroll is wrapped so that an exception from scrolling still lets
                            // the category switch below go ahead.
                            music_revycler.smoothScrollToPosition(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Switching category starts over: empty grid, page 1, then a fetch for the
                        // new category id.
                        catagerayid = catageray.getId();
                        grids.clear();
                        adapterGrid.notifyDataSetChanged();
                        pageNo = 1;
                        getCertainCategory();
                    }
                });
            }
        };
        music_revycler.setAdapter(adapterTitle);


        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        music_gridview.setLayoutManager(manager);
        adapterGrid = new MyBaseAdapter<CertainCategory.Album>(mContext, R.layout.item_music_gridview, grids) {
            @Override
            public void convert(BaseViewHolder holder, final CertainCategory.Album album, int position) {
                holder.setText(R.id.item_music_grid_name, album.getAlbum_title());
                holder.setImageUrl(R.id.item_music_grid_img, album.getCover_url_large());

                holder.setText(R.id.item_music_grid_count, "" + album.getPlay_count());
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.item_musice_layout);


                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers this album under defaultplayid, so the playing icon can later
                        // reopen it.
                        spInstance.put("defaultplayid", album.getId());
                        MyConstants.lastMusicList = "clickIn";
                        Intent intent = new Intent(mContext, XmlyListActivity.class);
                        MediaUtil.isClickGrid = true;
                        intent.putExtra("id", album.getId());
                        startActivity(intent);
                    }
                });
            }
        };
        music_gridview.setAdapter(adapterGrid);
    }

    private void initMusic() {
        // Runs before getCategory, so the token manager is initialised before the first album
        // request in this view.
        AccessTokenManager.getInstanse().init(mActivity.getApplicationContext());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering with EventBus here makes the sticky MusicIsPlayingEvent arrive at once, and
        // the icon is already bound by then.
        View view = View.inflate(getActivity(), R.layout.fragment_music, null);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initView();
        initMusic();
        getCategory();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The null check covers a hide or show change before onCreateView has built the
            // adapters. Categories are reloaded only when the grid is still empty, for example
            // after the first load failed.
            if (adapterGrid != null && adapterGrid.getItemCount() == 0) {
                getCategory();
            }
        }
    }

    /**
     * Current 1-based page of the album list. Refresh, title clicks and getCategory set it to 1,
     * load-more increments it, and empty or failed responses decrement it.
     */
    int pageNo = 1;

    @OnClick({R.id.music_add, R.id.vpi_music_media})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_add:
                startActivity(new Intent(mContext, XmlyCategoryActivity.class));
                break;
            case R.id.vpi_music_media:
                // Does nothing until at least one album is loaded, because the fallback id comes
                // from the first grid item.
                if (grids.size() > 0) {
                    // Uses the last clicked album if one was stored, else the first album shown.
                    int id = spInstance.getInt("defaultplayid", grids.get(0).getId());
                    Intent intent = new Intent(mContext, XmlyListActivity.class);
                    if (MyConstants.lastMusicList != "voiceIn") {
                        intent.putExtra("id", id);
                        // Album mode, as from a grid click, also before any album was chosen.
                        MediaUtil.isClickGrid = true;
                    }
                    MediaUtil.setIsmediain(true);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Category id sent to the album request. It stays 0 until getCategory or a title click sets
     * it.
     */
    int catagerayid = 0;
    ArrayList<Catageray> titles = new ArrayList<>();

    /**
     * Rebuilds the category strip from the saved selection, falling back to the defaults when
     * nothing is saved. It then selects the first title and loads page 1 of its albums. With an
     * empty list the grid stays cleared and no request is made.
     */
    private void getCategory() {
        String spStr = spInstance.getString("category_selected");
        if (TextUtils.isEmpty(spStr)) {
            spStr = StringUtil.defaultCategorys;
        }
        titles.clear();
        titles.addAll(StringUtil.jsonToArrayList(spStr, Catageray.class));
        pageNo = 1;
        grids.clear();
        adapterGrid.notifyDataSetChanged();

        if (titles.size() > 0) {
            titles.get(0).setChosed(true);
            catagerayid = titles.get(0).getId();
            getCertainCategory();
        }
        adapterTitle.notifyDataSetChanged();

    }

    /**
     * Albums shown in the grid, in page order, appended one page of up to 21 at a time.
     */
    ArrayList<CertainCategory.Album> grids = new ArrayList<>();

    /**
     * Builds the request from the shared catagerayid and pageNo. Which page is fetched depends on
     * those fields at call time, so callers set them before calling.
     */
    private void getCertainCategory() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("category_id", "" + catagerayid);
        requestParams.put("calc_dimension", "1");
        requestParams.put("page", pageNo + "");
        // The page size of 21 fills seven rows of the three-column grid. The scroll target in
        // onResponse relies on the same number.
        requestParams.put("count", "21");
        RequestNet.baseGetRequest("http://api.ximalaya.com/v2/albums/list", requestParams, new IHttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As for an empty page, the next load-more asks for the failed page again.
                        pageNo--;
                        ToastUtils.showShort("加载失败，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Response response, String finalurl) throws IOException {
                // Each response keeps its own body, as requests may overlap.
                final String string = response.body().string();
                LogUtils.e("string = " + string);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens on the UI thread, so the fields read and written below
                        // are only touched from the main thread.
                        CertainCategory certainCategory = new Gson().fromJson(string, CertainCategory.class);
                        // An empty page means the end of the list, so pageNo steps back to the
                        // last page that had albums.
                        if (certainCategory.getAlbums().size() <= 0) {
                            pageNo--;
                            ToastUtils.showShort("没有更多内容");
                        }
                        // Clears again on page 1 so that a first page arriving after an earlier
                        // clear does not stack on stale albums.
                        if (pageNo == 1 && certainCategory.getAlbums().size() > 0) {
                            grids.clear();
                        }
                        grids.addAll(certainCategory.getAlbums());
                        adapterGrid.notifyDataSetChanged();
                        // scroll to the first item of the current page (21 items per page)
                        try {
                            // For example, page 3 scrolls to position 42. After an empty page 2,
                            // pageNo is back at 1 and the scroll goes to position 0.
                            music_gridview.smoothScrollToPosition((pageNo - 1) * 21);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNav(XwResEvent xwResEvent) {
        LogUtils.d("语音导航获取到数据");
        // Reacts only to events whose task is musicfragment, and only to the refresh content,
        // which reloads the categories as getCategory does at start-up.
        if (xwResEvent != null && xwResEvent.getTask().equals("musicfragment")) {
            String content = xwResEvent.getContent();
            if ("refresh".equals(content)) {
                getCategory();
            }
        }
    }

    /**
     * Being sticky, the last posted state is delivered on registration as well as on later
     * changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void musicIsPlaying(MusicIsPlayingEvent musicIsPlayingEvent) {
        // Stored globally so that initView shows the right icon state when the view is created
        // again.
        MyConstants.musicIsPlaying = musicIsPlayingEvent.isMusicPlaying();
        if (musicIsPlayingEvent.isMusicPlaying()) {
            vpi_music_media.start();
        } else {
            vpi_music_media.stop();
        }
    }


}
