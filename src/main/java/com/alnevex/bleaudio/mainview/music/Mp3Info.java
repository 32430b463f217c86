package com.alnevex.bleaudio.mainview.music;

/**
 * 本地歌曲（已由 SongInfo 代替）
 */
public class Mp3Info {
}
