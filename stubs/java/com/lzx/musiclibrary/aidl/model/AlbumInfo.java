// Stand-in for MusicLibrary 1.3.3 (not served): the album of a song.
package com.lzx.musiclibrary.aidl.model;

public class AlbumInfo {
    private String albumId;
    private String albumName;
    private String albumCover;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }
}
