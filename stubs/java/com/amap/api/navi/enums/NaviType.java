// Stand-in for the AMap navigation SDK (not served; it routes on the maker's servers and renders natively): a route is the straight line from start to end.
package com.amap.api.navi.enums;

public class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
}
