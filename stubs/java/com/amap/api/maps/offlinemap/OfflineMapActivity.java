// Stand-in for the AMap offline map screen (not served; it downloads from the maker's servers): a plain screen.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("离线地图");
        setContentView(text);
    }
}
