// Stand-in for MusicLibrary 1.3.3 (not served): a song of the play list; songs are equal by id.
package com.lzx.musiclibrary.aidl.model;

public class SongInfo {
    private String songId;
    private String songUrl;
    private String songName;
    private String artist;
    private long duration;
    private AlbumInfo albumInfo;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SongInfo && songId != null && songId.equals(((SongInfo) o).songId);
    }

    @Override
    public int hashCode() {
        return songId == null ? 0 : songId.hashCode();
    }
}
