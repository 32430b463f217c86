/*
 * Keeps process-wide music state in static fields and reads local songs and cover art from the
 * system media store. getSongInfos turns MediaStore rows into SongInfo objects, each with an
 * AlbumInfo, and setmMusicList stores such a list for later reads through getmMusicList.
 * getArtwork loads a cover through the content resolver by album or song id, falls back to a
 * bundled default on request and can shrink the result.
 */
package com.alnevex.bleaudio.mainview.music.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.entity.XmlyDianTaiEnity;
import com.blankj.utilcode.util.LogUtils;
import com.lzx.musiclibrary.aidl.model.AlbumInfo;
import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐工具: the local song list, its covers, and the music screens' shared flags.
 */
public class MediaUtil {
    /**
     * Static flags and a play position shared between screens; no code in this class reads or
     * writes them.
     */
    public static boolean isClickGrid;
    public static boolean isXmlyListRightIn;
    public static int positionToPlay;
    /**
     * Starts empty, so getmMusicList only returns null if null is passed to the setter.
     */
    private static List<SongInfo> mMusicList = new ArrayList<>();
    private static XmlyDianTaiEnity xmlyDianTaiEnity;

    /** Nothing reads this flag, so it is not kept. */
    public static void setIsmediain(boolean ismediain) {
    }

    /**
     * Returns the stored list itself, so changes one caller makes are seen by every other caller.
     */
    public static List<SongInfo> getmMusicList() {
        return mMusicList;
    }

    public static void setmMusicList(List<SongInfo> musicList) {
        mMusicList = musicList;
    }

    public static XmlyDianTaiEnity getXmlyDianTaiEnity() {
        return xmlyDianTaiEnity;
    }

    public static void setXmlyDianTaiEnity(XmlyDianTaiEnity enity) {
        xmlyDianTaiEnity = enity;
    }

    /**
     * The device's music from MediaStore; ids are the numeric MediaStore ids as strings.
     */
    public static List<SongInfo> getSongInfos(Context context) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        // The projection order fixes the column indexes read below, from 0 for the id to 6 for the
        // album name; reordering it would mix up the fields. Only rows flagged as music are
        // returned, sorted by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor yields an empty list instead of an error.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            SongInfo song = new SongInfo();
            // Numeric ids are stored as decimal strings, so id 42 becomes "42"; album ids are
            // handled the same way.
            song.setSongId("" + cursor.getLong(0));
            song.setSongName(cursor.getString(1));
            song.setArtist(cursor.getString(2));
            song.setDuration(cursor.getLong(3));
            song.setSongUrl(cursor.getString(4));
            AlbumInfo album = new AlbumInfo();
            album.setAlbumId("" + cursor.getLong(5));
            album.setAlbumName(cursor.getString(6));
            song.setAlbumInfo(album);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    /**
     * The album's cover (else the song's own), or the default cover when there is none and
     * allowDefault is set; small gives a 120 px thumbnail.
     */
    public static Bitmap getArtwork(Context context, Long songId, Long albumId, boolean allowDefault, boolean small) {
        Bitmap bitmap = null;
        // A non-null albumId wins; songId is only used when albumId is null, to build the per-song
        // art URI.
        Uri uri = albumId != null ? Uri.parse("content://media/external/audio/albumart/" + albumId)
                : Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        // Any failure to open or read the art is caught and logged, leaving bitmap null;
        // try-with-resources closes the stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.d("no artwork " + uri + ": " + e);
        }
        // The default cover is only used on request; otherwise the method can return null.
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_default_cover);
        }
        // Scaling to a fixed 120 by 120 ignores the aspect ratio; a null bitmap is returned
        // without scaling.
        return bitmap != null && small ? Bitmap.createScaledBitmap(bitmap, 120, 120, true) : bitmap;
    }
}
