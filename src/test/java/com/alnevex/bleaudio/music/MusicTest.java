/*
 * Drives the music screens under Robolectric, from the music tab in MainActivity through the
 * album, track and source lists to the player, and checks what each shows, what plays and what is
 * recorded on the server. Songs serves a small MediaStore from an in-memory SQLite table, and
 * setUp registers every local path and every remote track URL with ShadowMediaPlayer so that
 * playback can prepare them. Each test clears the static player and list state first, and
 * controllers built through build or open are kept in started so tearDown can destroy them newest
 * first. Rows are reached by scrolling the RecyclerView and advancing the main looper clock with
 * idle(ms), and pulls are sent as real touch drags through swipe.
 */
package com.alnevex.bleaudio.music;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.TestSupport;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.alnevex.bleaudio.mainview.activity.MusicLocalListActivity;
import com.alnevex.bleaudio.mainview.activity.MusicSourceActivity;
import com.alnevex.bleaudio.mainview.activity.PlayingDetailActivity;
import com.alnevex.bleaudio.mainview.activity.XmlyCategoryActivity;
import com.alnevex.bleaudio.mainview.activity.XmlyListActivity;
import com.alnevex.bleaudio.mainview.entity.XmlyDianTaiEnity;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.setting.MusicSettingActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.xmly.tools.AccessTokenManager;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.lzx.musiclibrary.manager.MusicManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.alnevex.bleaudio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The music jobs, from the music tab inside MainActivity to the player, against the stand-in server's Ximalaya part. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Controllers in the order they were built; tearDown walks it backwards, and a test that
     * destroys one early removes it first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * This test's user token, kept to match its BEHAVIOR lines on the server.
     */
    private String token;

    /** The device's MediaStore: two songs (one with album art) and a ringtone. */
    public static class Songs extends TestSupport.Provider {
        /**
         * Lives as long as the provider; each setUp registers a new provider, and with it a new
         * database.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database that holds only these rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table audio(_id integer primary key, title, artist, duration, _data, album_id, album, is_music)");
            // Columns are id, title, artist, duration in ms, path, album id, album and is_music;
            // only the ringtone has is_music 0.
            Object[][] rows = {{1, "晴天", "周杰伦", 30000, "/sdcard/Music/qingtian.mp3", 7, "叶惠美", 1},
                    {2, "后来", "刘若英", 45000, "/sdcard/Music/houlai.mp3", 8, "我等你", 1},
                    {3, "铃声", "系统", 3000, "/sdcard/Ringtones/ring.ogg", 9, "铃声", 0}};
            for (Object[] r : rows) {
                db.execSQL("insert into audio values(?,?,?,?,?,?,?,?)", r);
                // The duration is registered for the path so the player can prepare it; 后来 at
                // 45000 ms shows as 00:45.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) r[4]), new ShadowMediaPlayer.MediaInfo((Integer) r[3], 10));
            }
            try {
                // Only album 7 (晴天) gets a 320 by 200 picture; other albums have no file.
                ImageIO.write(new java.awt.image.BufferedImage(320, 200, 1), "png", new File(getContext().getCacheDir(), "7.png"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every MediaStore audio query reads this one table with the
            // caller's projection, selection and order.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        /** content://media/external/audio/albumart/<album id> */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment is the album id; album 8 has no file, so this throws
            // FileNotFoundException and the player falls back to its default cover.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Before
    public void setUp() {
        // animations off, as on a test device: the endlessly turning cover would otherwise run the clock on
        ValueAnimator.setDurationScale(0);
        EventBus.getDefault().removeAllStickyEvents();
        // These are static, so without resetting them a queue, a playing flag or a voice list from
        // an earlier test would carry over.
        MusicManager.get().reset();
        MediaUtil.setmMusicList(new ArrayList<>());
        MediaUtil.isClickGrid = false;
        MyConstants.lastMusicList = null;
        MyConstants.musicIsPlaying = false;
        MyConstants.USER_TOKEN = token = "music" + System.nanoTime();
        // Registered under the MediaStore authority, so the app's media queries reach Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // Four albums with 45 tracks each, as URL album*1000+n; track 43 of album 3001 is 3001043.
        for (int album : new int[]{1001, 2001, 3001, 3003}) {
            for (int n = 1; n <= 45; n++) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(album * 1000 + n)), new ShadowMediaPlayer.MediaInfo(60000, 100));
            }
        }
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            // A screen that is already finishing or stopped may throw here; destroy still runs for
            // every controller.
            try {
                started.get(i).pause().stop();
            } catch (Throwable ignored) {
            }
            started.get(i).destroy();
        }
    }

    private static String url(int track) {
        return "http://api.ximalaya.com/audio/" + track + ".wav";
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due, including
        // delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends Activity> T build(Class<T> c, Intent i) {
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen the app just started, asserted by class and then started with the app's intent. */
    private <T extends Activity> T open(Class<T> c) {
        return build(c, next(c));
    }

    /** MainActivity (started directly, behind the voice licence) showing the music tab's first album page. */
    private MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        MainActivity m = build(MainActivity.class, null);
        // The tab click loads the first album page; waiting for 21 items means that page has
        // reached the grid.
        m.findViewById(R.id.rb_radio_music).performClick();
        RecyclerView grid = m.findViewById(R.id.music_gridview);
        waitFor(() -> count(grid) == 21);
        return m;
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int pos) {
        // Scrolling first and then idling lets the row be bound; without it, a row off screen has
        // no holder and itemView throws a NullPointerException.
        rv.scrollToPosition(pos);
        idle(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void click(RecyclerView rv, int pos, int id) {
        row(rv, pos).findViewById(id).performClick();
        idle(100);
    }

    /** A tap on a view of the screen; ButterKnife's click listeners take one tap per frame. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    private static String texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        // Each row is scrolled into view in turn, and List.toString gives the form "[a, b]".
        for (int i = 0; i < count(rv); i++) l.add(text(row(rv, i), id));
        return l.toString();
    }

    private static int resId(ImageView v) {
        // The resource id the drawable was created from, which tells the play and pause images
        // apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int coverWidth(Activity a) {
        // 240 for the default cover and 320 for the album art Songs writes.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.songimg)).getDrawable()).getBitmap().getWidth();
    }

    /** A vertical drag across v; upwards (dy < 0) at the end loads more, downwards at the top refreshes. */
    private static void swipe(View v, int dy) {
        // With dy -300 the pointer goes down at the centre, moves to 75, 150, 225 and then 300
        // pixels above it at 10 ms steps, and is lifted at 50 ms.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of clock for the refresh layout to settle and its requests to run.
        idle(2000);
    }

    /** Whether the playing icon draws its bars at different heights (jumping) rather than all low. */
    private static boolean jumping(View icon) {
        // A canvas the size of the icon; createBitmap throws if the icon has not been laid out to
        // a non-zero size.
        Canvas c = new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888));
        icon.draw(c);
        ShadowLegacyCanvas s = Shadow.extract(c);
        Set<Float> tops = new HashSet<>();
        // The legacy canvas shadow records every drawn rectangle, and the tops are collected as a
        // set, so bars at equal heights count once.
        for (int i = 0; i < s.getRectPaintHistoryCount(); i++) tops.add(s.getDrawnRect(i).top);
        return tops.size() > 1;
    }

    @Test
    public void musicTabPagesAlbumsOfTheChosenCategory() {
        MainActivity m = main();
        // before any album was chosen, the playing icon opens the first album's tracks
        tap(m, R.id.vpi_music_media);
        RecyclerView tracks = open(XmlyListActivity.class).findViewById(R.id.xmlylist);
        waitFor(() -> count(tracks) == 20);
        RecyclerView strip = m.findViewById(R.id.music_revycler), grid = m.findViewById(R.id.music_gridview);
        View refresh = m.findViewById(R.id.smartrefreshLayout);
        // Three categories in the strip; the first album of the first page shows its name and
        // count.
        assertEquals("[音乐, 有声书, 资讯]", texts(strip, R.id.item_music_list_name));
        assertEquals("经典老歌精选", text(row(grid, 0), R.id.item_music_grid_name));
        assertEquals("982345", text(row(grid, 0), R.id.item_music_grid_count));
        row(grid, 20);
        // a page that fails is told, and the next pull up asks for it again
        ReflectionHelpers.setField(AccessTokenManager.getInstanse(), "token", "expired");
        swipe(refresh, -300);
        waitFor(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        ReflectionHelpers.setField(AccessTokenManager.getInstanse(), "token", null);
        swipe(refresh, -300);
        waitFor(() -> count(grid) == 24);
        assertEquals("音乐精选 第20辑", text(row(grid, 23), R.id.item_music_grid_name));
        row(grid, 0);
        // the emptied grid is told at once, so a scroll before the answer finds no stale rows
        swipe(refresh, 300);
        grid.scrollBy(0, 600);
        waitFor(() -> count(grid) == 21);

        // The second category has four albums, with 西游记 first.
        row(strip, 1).findViewById(R.id.item_musice_list_layout).performClick();
        grid.scrollBy(0, 600);
        waitFor(() -> count(grid) == 4);
        assertEquals("西游记", text(row(grid, 0), R.id.item_music_grid_name));
        // a pull up past the last album: nothing more, and the page stays
        row(grid, 3);
        swipe(refresh, -300);
        waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, count(grid));

        // Tapping album 3002 opens its tracks, and the playing icon then opens that same album.
        click(grid, 1, R.id.item_musice_layout);
        assertEquals(3002, next(XmlyListActivity.class).getIntExtra("id", 0));
        View icon = m.findViewById(R.id.vpi_music_media);
        tap(m, R.id.vpi_music_media);
        assertEquals(3002, next(XmlyListActivity.class).getIntExtra("id", 0));
        tap(m, R.id.music_add);
        next(XmlyCategoryActivity.class);
        assertFalse(jumping(icon));
        // The icon's bars stay low until a playing event arrives.
        EventBus.getDefault().post(new MusicIsPlayingEvent(true));
        assertTrue(jumping(icon));
    }

    @Test
    public void categoryChooserSavesTheSelectionAndTheTabReloads() {
        MainActivity m = main();
        RecyclerView strip = m.findViewById(R.id.music_revycler), grid = m.findViewById(R.id.music_gridview);
        row(grid, 20);
        swipe(m.findViewById(R.id.smartrefreshLayout), -300);
        waitFor(() -> count(grid) == 24);

        tap(m, R.id.music_add);
        XmlyCategoryActivity c = open(XmlyCategoryActivity.class);
        RecyclerView tiles = c.findViewById(R.id.xmlycategory);
        assertEquals("[音乐, 有声书, 资讯]", texts(tiles, R.id.xmly_item_title));
        // Tapping a selected tile deselects it; done saves the choice and finishes.
        click(tiles, 2, R.id.xmly_item_layout);
        assertEquals(R.drawable.category_bg_unselected, background(tiles, 2));
        tap(c, R.id.xmly_category_done);
        assertTrue(c.isFinishing());
        // the tab starts again at the first page of the first chosen category
        waitFor(() -> count(grid) == 21);
        assertEquals("[音乐, 有声书]", texts(strip, R.id.item_music_list_name));
        assertEquals("经典老歌精选", text(row(grid, 0), R.id.item_music_grid_name));

        // reopened, it shows the saved choice; a change left through the back button is not saved
        tap(m, R.id.music_add);
        c = open(XmlyCategoryActivity.class);
        tiles = c.findViewById(R.id.xmlycategory);
        // The saved choice shows as selected; tapping tile 0 and leaving by back keeps 音乐 in the
        // saved preference.
        assertEquals(R.drawable.category_bg_selected, background(tiles, 0));
        assertEquals(R.drawable.category_bg_unselected, background(tiles, 2));
        click(tiles, 0, R.id.xmly_item_layout);
        tap(c, R.id.xmly_category_back);
        assertTrue(c.isFinishing());
        assertTrue(SPUtils.getInstance("bleaudio").getString("category_selected").contains("音乐"));
    }

    private static int background(RecyclerView rv, int pos) {
        // The resource the title's background was created from tells a selected tile from an
        // unselected one.
        return shadowOf(row(rv, pos).findViewById(R.id.xmly_item_title).getBackground()).getCreatedFromResId();
    }

    @Test
    public void albumListPagesTracksAndPlaysFromTheTappedOne() throws Exception {
        MainActivity m = main();
        RecyclerView grid = m.findViewById(R.id.music_gridview);
        click(m.findViewById(R.id.music_revycler), 1, R.id.item_musice_list_layout);
        waitFor(() -> count(grid) == 4);
        click(grid, 0, R.id.item_musice_layout);
        XmlyListActivity l = open(XmlyListActivity.class);
        RecyclerView list = l.findViewById(R.id.xmlylist);
        waitFor(() -> count(list) == 20);
        assertEquals("西游记", text(l, R.id.xmly_list_title));
        assertEquals("西游记 第1集", text(row(list, 0), R.id.xmly_item_title));
        assertEquals("西游记", text(row(list, 0), R.id.xmly_item_category));
        View refresh = l.findViewById(R.id.smartrefreshLayout);
        row(list, 19);
        // the request waits for the token until the pull is over; the page then reaches the list
        // on the main thread, together with the list's notice
        synchronized (AccessTokenManager.getInstanse()) {
            swipe(refresh, -300);
        }
        // Sleeps up to 500 times 20 ms, about 10 s, until the released request has posted to the
        // main looper; the list must still hold 20 at that point.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        assertEquals(20, count(list));
        waitFor(() -> count(list) == 40);
        row(list, 39);
        swipe(refresh, -300);
        // 45 tracks in all, so the third pull brings the last 5.
        waitFor(() -> count(list) == 45);
        // nothing plays yet: the playing icon offers the sources
        tap(l, R.id.xmly_list_media);
        next(MusicSourceActivity.class);

        // Row 42 is the 43rd track, which plays from URL 3001043.
        click(list, 42, R.id.xmly_item_layout);
        next(PlayingDetailActivity.class);
        assertEquals("西游记 第43集", MusicManager.get().getCurrPlayingMusic().getSongName());
        assertTrue(MusicManager.isPlaying());
        assertEquals(url(3001043), MusicManager.get().getCurrPlayingMusic().getSongUrl());
    }

    @Test
    public void refreshedAlbumQueuesItsTracksOnceAndEndsAtTheLastPage() {
        MainActivity m = main();
        RecyclerView grid = m.findViewById(R.id.music_gridview);
        click(m.findViewById(R.id.music_revycler), 1, R.id.item_musice_list_layout);
        waitFor(() -> count(grid) == 4);
        // The third album has 12 tracks; a refresh reloads those same 12 instead of adding them
        // again.
        click(grid, 2, R.id.item_musice_layout);
        XmlyListActivity l = open(XmlyListActivity.class);
        RecyclerView list = l.findViewById(R.id.xmlylist);
        View refresh = l.findViewById(R.id.smartrefreshLayout);
        waitFor(() -> count(list) == 12);
        swipe(refresh, 300);
        list.scrollBy(0, 600);
        waitFor(() -> count(list) == 12);
        row(list, 11);
        // A pull up at the end adds nothing, and next on its last track finds none.
        swipe(refresh, -300);
        waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, count(list));
        click(list, 11, R.id.xmly_item_layout);
        tap(open(PlayingDetailActivity.class), R.id.song_next);
        assertEquals("没有下一首了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceModeListsTheStationsTheAssistantFound() {
        MainActivity m = main();
        // as MainActivity stores a radio answer of the voice assistant
        MediaUtil.setXmlyDianTaiEnity(new Gson().fromJson("{content:[{title:'早间新闻 第1期',subTitle:'早间新闻',linkUrl:'" + url(1001001)
                + "'},{title:'早间新闻 第2期',subTitle:'早间新闻',linkUrl:'" + url(1001002) + "'}]}", XmlyDianTaiEnity.class));
        // "voiceIn" makes the playing icon open the voice list without an album id.
        MyConstants.lastMusicList = "voiceIn";
        tap(m, R.id.vpi_music_media);
        XmlyListActivity l = open(XmlyListActivity.class);
        assertFalse(l.getIntent().hasExtra("id"));
        RecyclerView list = l.findViewById(R.id.xmlylist);
        assertEquals("[早间新闻 第1期, 早间新闻 第2期]", texts(list, R.id.xmly_item_title));
        assertEquals("早间新闻", text(l, R.id.xmly_list_title));
        click(list, 1, R.id.xmly_item_layout);
        next(PlayingDetailActivity.class);
        assertEquals(url(1001002), MusicManager.get().getCurrPlayingMusic().getSongUrl());
    }

    @Test
    public void sourceChooserOpensLocalSongsOrReturnsToTheMusicTab() {
        MainActivity m = main();
        // The phone tab hides the music grid; choosing the second source brings MainActivity back
        // with the grid shown.
        tap(m, R.id.rb_radio_phone);
        assertFalse(m.findViewById(R.id.music_gridview).isShown());
        MusicSourceActivity s = build(MusicSourceActivity.class, null);
        RecyclerView list = s.findViewById(R.id.sourcelist);
        assertEquals("[本地音乐, 喜马拉雅]", texts(list, R.id.source_name));
        click(list, 0, R.id.source_layout);
        next(MusicLocalListActivity.class);
        click(list, 1, R.id.source_layout);
        next(MainActivity.class);
        assertTrue(m.findViewById(R.id.music_gridview).isShown());
    }

    @Test
    public void localSongsListsTheDeviceMusicAndPlaysTheTappedSong() {
        MusicLocalListActivity l = build(MusicLocalListActivity.class, null);
        RecyclerView list = l.findViewById(R.id.localsonglist);
        // the ringtone is not music
        assertEquals("[后来, 晴天]", texts(list, R.id.song_name));
        assertEquals("[刘若英, 周杰伦]", texts(list, R.id.song_artist));
        assertNotNull(((BitmapDrawable) ((ImageView) row(list, 1).findViewById(R.id.song_img)).getDrawable()).getBitmap());
        click(list, 1, R.id.song_layout);
        next(PlayingDetailActivity.class);
        assertEquals("晴天", MusicManager.get().getCurrPlayingMusic().getSongName());
        assertTrue(MusicManager.isPlaying());
    }

    @Test
    public void playerShowsAndControlsTheSongAndRecordsTheListening() {
        MusicLocalListActivity l = build(MusicLocalListActivity.class, null);
        // Row 0 is 后来, 45 s long and without album art.
        click(l.findViewById(R.id.localsonglist), 0, R.id.song_layout);
        PlayingDetailActivity p = open(PlayingDetailActivity.class);
        idle(100);
        waitFor(() -> text(p, R.id.song_totaltime).equals("00:45"));
        assertEquals("后来", text(p, R.id.song_name));
        assertEquals("刘若英", text(p, R.id.song_artist));
        assertEquals("本地音乐", text(p, R.id.song_source));
        assertEquals(240, coverWidth(p)); // no album art: the default cover
        // 5.5 s of clock shows 00:05; a seek to 30000 ms shows 00:30 one second later.
        idle(5500);
        assertEquals("00:05", text(p, R.id.song_nowtime));
        SeekBar bar = p.findViewById(R.id.song_progress);
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1000);
        assertEquals("00:30", text(p, R.id.song_nowtime));

        ImageView pause = p.findViewById(R.id.song_pause);
        // After the first tap the button shows R.drawable.pause, and the time stays at 00:30 for 3
        // s.
        tap(p, R.id.song_pause);
        assertEquals(R.drawable.pause, resId(pause));
        idle(3000);
        assertEquals("00:30", text(p, R.id.song_nowtime));
        tap(p, R.id.song_pause);
        assertEquals(R.drawable.music_start, resId(pause));
        // After the second tap the time moves on again; each check advances the clock by 100 ms.
        waitFor(() -> {
            idle(100);
            return !text(p, R.id.song_nowtime).equals("00:30");
        });

        // The list holds two songs, so there is no previous song before 后来 and no next song after
        // 晴天.
        tap(p, R.id.song_front);
        assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());
        ShadowLog.clear();
        tap(p, R.id.song_next);
        assertEquals("晴天", text(p, R.id.song_name));
        // one state observer however often playback started, and none once the player is gone
        assertEquals(1, ShadowLog.getLogsForTag("LogUtils").stream().filter(e -> e.msg.endsWith(",Object:2")).count());
        assertEquals(320, coverWidth(p)); // the album's art
        tap(p, R.id.song_next);
        assertEquals("没有下一首了", ShadowToast.getTextOfLatestToast());
        // Listening to 晴天 is uploaded with its artist, its album and the source name.
        String record = serverLog("BEHAVIOR " + token + " (.*晴天.*)");
        assertTrue(record, record.contains("\"artist\":\"周杰伦\"") && record.contains("\"album\":\"叶惠美\"") && record.contains("本地音乐"));

        tap(p, R.id.iv_righticon);
        next(MusicSourceActivity.class);
        // ShowVoiceMainEvent finishes the player; after it is destroyed, stopping the music logs
        // no observer.
        EventBus.getDefault().post(new ShowVoiceMainEvent(true));
        assertTrue(p.isFinishing());
        // The player is index 1 in started, after the local list, and is removed there so tearDown
        // does not destroy it twice.
        started.remove(1).pause().stop().destroy();
        ShadowLog.clear();
        MusicManager.get().stopMusic();
        assertFalse(ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(e -> e.msg.startsWith("Observable:")));
    }

    @Test
    public void withNoSongsOnThePhoneThePlayerOpensAndCloses() {
        // as MainActivity starts local music by voice on a phone that has none
        EventBus.getDefault().postSticky(new MusicFromEvent("local", MediaUtil.positionToPlay, new ArrayList<>()));
        ActivityController<PlayingDetailActivity> player = Robolectric.buildActivity(PlayingDetailActivity.class).setup();
        assertEquals("本地音乐", text(player.get(), R.id.song_source));
        player.pause().stop().destroy();
    }

    @Test
    public void aSongChosenFromThePlayersSourceReturnsToTheOnePlayer() throws Exception {
        click(build(MusicLocalListActivity.class, null).findViewById(R.id.localsonglist), 0, R.id.song_layout);
        // Built directly rather than through build, so the test can send it newIntent later.
        ActivityController<PlayingDetailActivity> player = Robolectric.buildActivity(PlayingDetailActivity.class, next(PlayingDetailActivity.class)).setup();
        started.add(player);
        PlayingDetailActivity p = player.get();
        tap(p, R.id.iv_righticon);
        click(open(MusicSourceActivity.class).findViewById(R.id.sourcelist), 0, R.id.source_layout);
        click(open(MusicLocalListActivity.class).findViewById(R.id.localsonglist), 1, R.id.song_layout);
        Intent again = next(PlayingDetailActivity.class);
        // singleTask: the start reaches the running player instead of stacking a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, p.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        // The second start goes to the same player through onNewIntent and switches it to 晴天.
        player.newIntent(again);
        waitFor(() -> text(p, R.id.song_name).equals("晴天"));
        assertEquals("本地音乐", text(p, R.id.song_source));
        serverLog("BEHAVIOR " + token + " (.*晴天.*)");
        idle(500);
        // The wait lets a second upload arrive if one were sent; only one line may exist.
        assertEquals(1, serverLines("^BEHAVIOR " + token + ".*晴天"));
    }

    @Test
    public void onMobileDataThePlayerAsksUnlessTheMediaSettingAllowsIt() {
        MainActivity m = main();
        tap(m, R.id.rb_radio_setting);
        tap(m, R.id.si_item_music);
        Switch online = open(MusicSettingActivity.class).findViewById(R.id.setting_media_switch);
        // Online playing over mobile data starts off.
        assertFalse(online.isChecked());
        tap(m, R.id.rb_radio_music);
        click(m.findViewById(R.id.music_gridview), 0, R.id.item_musice_layout);
        RecyclerView list = open(XmlyListActivity.class).findViewById(R.id.xmlylist);
        waitFor(() -> count(list) == 20);
        // on Wi-Fi it plays without asking
        network(ConnectivityManager.TYPE_WIFI);
        click(list, 0, R.id.xmly_item_layout);
        PlayingDetailActivity p = open(PlayingDetailActivity.class);
        idle(200);
        assertTrue(MusicManager.isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("喜马拉雅", text(p, R.id.song_source));
        assertEquals("经典老歌精选 第1首", text(p, R.id.song_name));
        // Playing over Wi-Fi sends a record with the track name and the provider.
        assertTrue(serverLog("BEHAVIOR " + token + " (.*)").contains("\"artistName\":\"经典老歌精选 第1首\",\"provider\":\"喜马拉雅音乐\""));

        // on mobile data it asks first; Cancel stops
        network(ConnectivityManager.TYPE_MOBILE);
        // Next over mobile data asks first; Cancel leaves nothing playing.
        tap(p, R.id.song_next);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要开启4G在线播放？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertFalse(MusicManager.isPlaying());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(MusicManager.isPlaying());

        // allowed in the media setting, it plays without asking
        online.performClick();
        tap(p, R.id.song_pause);
        assertTrue(MusicManager.isPlaying());
        assertEquals(ask, ShadowDialog.getLatestDialog());

        // switched off again: OK in the dialog allows it, with one record, and the setting shows it
        online.performClick();
        tap(p, R.id.song_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(MusicManager.isPlaying());
        tap(p, R.id.song_next);
        // The wait for 第4首 makes sure the 第3首 upload has had time to arrive before its lines are
        // counted.
        serverLog("BEHAVIOR " + token + " .*(第3首)");
        serverLog("BEHAVIOR " + token + " .*(第4首)"); // the uploads are sent apart and may arrive in either order
        assertEquals(1, serverLines("^BEHAVIOR " + token + ".*第3首"));
        tap(m, R.id.rb_radio_setting);
        tap(m, R.id.si_item_music);
        assertTrue(((Switch) open(MusicSettingActivity.class).findViewById(R.id.setting_media_switch)).isChecked());
    }

    @Test
    public void aStreamThatBreaksOffLeavesThePlayingIconOff() {
        MainActivity m = main();
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // A read error 1000 ms into the first station's stream; after 1.5 s of clock nothing plays
        // and the icon's bars are low again.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(1001001)), broken);
        MediaUtil.setXmlyDianTaiEnity(new Gson().fromJson("{content:[{title:'早间新闻',linkUrl:'" + url(1001001) + "'}]}", XmlyDianTaiEnity.class));
        MyConstants.lastMusicList = "voiceIn";
        network(ConnectivityManager.TYPE_WIFI);
        tap(m, R.id.vpi_music_media);
        click(open(XmlyListActivity.class).findViewById(R.id.xmlylist), 0, R.id.xmly_item_layout);
        open(PlayingDetailActivity.class);
        View icon = m.findViewById(R.id.vpi_music_media);
        assertTrue(jumping(icon));
        idle(1500);
        assertFalse(MusicManager.isPlaying());
        assertFalse(jumping(icon));
    }

    private static void network(int type) {
        // Makes the given network type the active, connected network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
