/*
 * Lets the user choose which categories to show. A category list is read from preferences, or from
 * a built-in default JSON string, and shown in a four-column grid, where each tap flips an item's
 * selected flag. The adapter holds the same titles list the activity edits, so changes to that
 * list appear after notifyDataSetChanged. The done button writes the whole list and its selected
 * part back to preferences, posts a refresh event for the music fragment and closes; the back
 * button closes without saving.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.mainview.music.Mp3Info;
import com.alnevex.bleaudio.xmly.enity.Catageray;
import com.alnevex.bleaudio.xmly.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmlyCategoryActivity extends BaseActivity {

    @BindView(R.id.xmlycategory)
    RecyclerView recyclerView;
    @BindView(R.id.xmly_category_back)
    ImageView ivBack;
    @BindView(R.id.xmly_category_title)
    TextView tvTitle;

    MyBaseAdapter<Catageray> adapterTitle;
    Context mContext;
    /**
     * Shared by reference with adapterTitle, so replacing this list with a new one would leave the
     * grid showing the old one.
     */
    ArrayList<Catageray> titles=new ArrayList<>();
    String spStr="";
    private List<Mp3Info> mMusicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmly_category);
        ButterKnife.bind(this);
        mContext = this;

        initAdapter();
    }

    /**
     * Must run after adapterTitle exists, because it calls notifyDataSetChanged on it, which is
     * why initAdapter calls it as its last step.
     */
    private void initData() {
        spStr=spInstance.getString("category");
        // An empty saved value falls back to StringUtil.defaultCategorys, so the first launch
        // still shows a list.
        if (TextUtils.isEmpty(spStr)){
            spStr=StringUtil.defaultCategorys;
        }
        // Appends rather than replaces, so calling this a second time would list each category
        // twice.
        titles.addAll(StringUtil.jsonToArrayList(spStr,Catageray.class));

        adapterTitle.notifyDataSetChanged();
    }


    private void initAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapterTitle = new MyBaseAdapter<Catageray>(this, R.layout.item_xmly_category, titles) {
            @Override
            public void convert(BaseViewHolder holder, Catageray item, final int position) {
                final TextView title = holder.getView(R.id.xmly_item_title);
                holder.setText(R.id.xmly_item_title, item.getCategory_name());
                if (item.isSelected()) {
                    title.setBackground(getResources().getDrawable(R.drawable.category_bg_selected));
                } else {
                    title.setBackground(getResources().getDrawable(R.drawable.category_bg_unselected));
                }
                LinearLayout layout = holder.getView(R.id.xmly_item_layout);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titles.get(position).isSelected()) {
                            title.setBackground(getResources().getDrawable(R.drawable.category_bg_selected));
                        } else {
                            title.setBackground(getResources().getDrawable(R.drawable.category_bg_unselected));
                        }
                        // Flips the tapped item's flag; notifyDataSetChanged then rebinds every
                        // row, so convert redraws the background from the new value.
                        titles.get(position).setSelected(!titles.get(position).isSelected());
                        adapterTitle.notifyDataSetChanged();
                    }
                });

            }
        };
        recyclerView.setAdapter(adapterTitle);

        initData();
    }

    @OnClick({R.id.xmly_category_back, R.id.xmly_category_done})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xmly_category_back:
                finish();
                break;
            case R.id.xmly_category_done:
                // Save all categories and the selected subset, then ask the music fragment to refresh
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonArray_selected = new JSONArray();
                JSONObject jsonObject;
                // Every category goes into jsonArray in list order, and the same object is also
                // added to jsonArray_selected when it is selected. For example, with three
                // categories of which only the second is selected, "category" holds three objects
                // and "category_selected" holds one.
                for (Catageray catageray : titles) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", catageray.getId());
                        jsonObject.put("kind", catageray.getKind());
                        jsonObject.put("category_name", catageray.getCategory_name());
                        jsonObject.put("cover_url_small", catageray.getCover_url_small());
                        jsonObject.put("cover_url_middle", catageray.getCover_url_middle());
                        jsonObject.put("order_num", catageray.getOrder_num());
                        jsonObject.put("cover_url_large", catageray.getCover_url_large());
                        jsonObject.put("isSelected", catageray.isSelected());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                    if (catageray.isSelected()) {
                        jsonArray_selected.put(jsonObject);
                    }
                }
                // "category" keeps unselected items too, so initData can restore every flag next
                // time; "category_selected" holds only the chosen ones.
                spInstance.put("category", jsonArray.toString());
                spInstance.put("category_selected", jsonArray_selected.toString());
                // Posted after both values are saved, so a receiver that reads preferences on this
                // event sees the new lists.
                EventBus.getDefault().post(new XwResEvent("musicfragment", "refresh"));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
