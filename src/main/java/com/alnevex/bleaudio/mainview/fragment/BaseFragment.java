/*
 * Each subclass reports itself to the host MainActivity whenever it becomes visible, so the host
 * knows which page is on screen and can ask that page about the back key.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.alnevex.bleaudio.mainview.activity.MainActivity;

/**
 * MainActivity 各页面的基类。mActivity、mContext、spInstance 在 onAttach 中设置；显示中的页面交给宿主
 */
public abstract class BaseFragment extends Fragment {

    protected MainActivity mActivity;
    protected Context mContext;
    protected SPUtils spInstance;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MainActivity.
        mActivity = (MainActivity) context;
        mContext = context;
        spInstance = SPUtils.getInstance("bleaudio");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart covers the first showing. Showing a hidden fragment does not rerun onStart,
        // which is why onHiddenChanged reports as well.
        if (!isHidden()) {
            mActivity.setSelectedFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mActivity.setSelectedFragment(this);
        }
    }

    /**
     * @return true 表示本页已处理返回键
     */
    public abstract boolean onBackPressed();
}
