// Stand-in for SmartRefreshLayout 1.0.x (not served): what the listeners get to finish a refresh or load-more.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

public interface RefreshLayout {
    ViewGroup getLayout();

    void finishRefresh();

    void finishLoadmore();

    void setLoadmoreFinished(boolean finished);
}
