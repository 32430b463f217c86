/*
 * Declares a callback that receives a BaseFragment to record as the selected fragment.
 */
package com.alnevex.bleaudio.mainview.interfase;

import com.alnevex.bleaudio.mainview.fragment.BaseFragment;

public interface BackHandledInterface {
    /**
     * 设置选中的Fragment
     */
    public abstract void setSelectedFragment(BaseFragment selectedFragment);
}
