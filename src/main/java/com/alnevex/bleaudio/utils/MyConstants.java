package com.alnevex.bleaudio.utils;

/**
 * App-wide state shared between screens and services, held for the life of the process.
 */
public class MyConstants {

    /** SPUtils key of the "屏幕常亮" setting. */
    public static final String SP_OPEN_LONG_LIGHT = "sp_open_long_light";

    public static boolean isLongLight;
    /** The voice engine is initialised and authorised. */
    public static boolean isIninSbc;
    public static boolean userLogin;

    public static String USER_ID;
    public static String USER_TOKEN;
    public static String USER_PHONE_NUMBER;
    /** Server file handle of the head image. */
    public static String USER_FACE_IMAGE;
    /** Local file of the cropped head image. */
    public static String USER_HEAD_PATH;
    public static String USER_LAT;
    public static String USER_LNG;
    public static String USER_BRAND;
    public static String USER_PHONE_MODEL;
    public static String USER_PHONE_MAC;

    public static boolean isBleConnected;
    public static String bleConnectedAddress;
    public static boolean scoStatue;
    public static boolean needReConnectedSco;

    /** The voice dialog is open. */
    public static boolean isDialog;
    public static boolean isReadWeather;
    public static boolean isNav;
    public static String navType;
    public static String destAddress;

    public static boolean isLocalMusicing;
    public static boolean musicIsPlaying;
    /** "voiceIn" or "clickIn": how the last music list was opened. */
    public static String lastMusicList;
    /** "local" or "xmly". */
    public static String musicProvider;

    /** "voiceCall", "contactsClickCall" or "btnClickCall". */
    public static String startCallPhoneType;
    public static String callPhoneNum;
    public static long callTime;
}
