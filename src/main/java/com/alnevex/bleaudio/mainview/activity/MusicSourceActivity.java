/*
 * Shows a fixed two-entry menu of music sources and sends the user to the chosen one. onCreate
 * binds the views, builds the adapter over sourceItems, then adds the entries and refreshes the
 * list. Tapping entry 0 opens MusicLocalListActivity. Tapping entry 1 opens MainActivity and posts
 * a sticky ShowMusicEvent(true) for it to pick up.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.msgevent.ShowMusicEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicSourceActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.sourcelist)
    RecyclerView recyclerView;

    MyBaseAdapter<SourceItem> adapter;
    /**
     * The order of insertion in initData matters: the click handler chooses its target only by row
     * position, so index 0 must be the local-music entry and index 1 the second source.
     */
    List<SourceItem> sourceItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_source);
        ButterKnife.bind(this);
        tvTitle.setText("媒体源");
        initAdapter();
        // Runs after initAdapter, because it calls adapter.notifyDataSetChanged and adapter is
        // null until initAdapter sets it.
        initData();
    }

    private void initData() {

        SourceItem sourceItem = new SourceItem();
        sourceItem.setDrawable(getResources().getDrawable(R.drawable.localmusic));
        sourceItem.setName("本地音乐");
        sourceItems.add(sourceItem);

        SourceItem sourceItem1 = new SourceItem();
        // Both entries use the same localmusic drawable and differ only in name.
        sourceItem1.setDrawable(getResources().getDrawable(R.drawable.localmusic));
        sourceItem1.setName("喜马拉雅");
        sourceItems.add(sourceItem1);

        adapter.notifyDataSetChanged();

    }

    private void initAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyBaseAdapter<SourceItem>(MusicSourceActivity.this, R.layout.item_musicsource, sourceItems) {
            @Override
            public void convert(BaseViewHolder holder, SourceItem sourceItem, final int position) {
                ImageView imageView = holder.getView(R.id.source_img);
                TextView name = holder.getView(R.id.source_name);
                imageView.setImageDrawable(sourceItem.drawable);
                name.setText(sourceItem.name);
                holder.getView(R.id.source_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Positions other than 0 and 1 fall through and do nothing, so any entry
                        // added after the first two opens no screen.
                        if (position == 0) {
                            startActivity(new Intent(MusicSourceActivity.this, MusicLocalListActivity.class));

                        } else if (position == 1) {
                            startActivity(new Intent(MusicSourceActivity.this, MainActivity.class));
                            // The event is posted after startActivity but is sticky, so
                            // MainActivity still receives it even if it subscribes after the post.
                            EventBus.getDefault().postSticky(new ShowMusicEvent(true));
                        }

                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row model pairing an icon with a label. Its accessors are private, and only the two setters
     * are called, from initData. The adapter reads the drawable and name fields directly.
     */
    class SourceItem {

        Drawable drawable;
        String name;

        private Drawable getDrawable() {
            return drawable;
        }

        private void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        private String getName() {
            return name;
        }

        private void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Only the back arrow is bound here, and it closes this screen with finish.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
