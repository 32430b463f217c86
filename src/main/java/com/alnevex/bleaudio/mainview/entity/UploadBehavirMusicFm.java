/*
 * Write-only upload body for listening records: a catagray label and a list of entries. Each entry
 * is filled through setters with the user id, the artist fields, album, provider, time and
 * position.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 音乐收听行为上传
 */
public class UploadBehavirMusicFm {
    private String catagray;
    private List<DataBean> data;

    public void setCatagray(String catagray) {
        this.catagray = catagray;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String userid;
        /**
         * artist and artistName are separate fields, so each needs its own setter call, and any
         * left unset stay null.
         */
        private String artist;
        private String artistName;
        private String album;
        private String provider;
        /**
         * Time and coordinates are strings, so the caller formats the numbers.
         */
        private String timestamp;
        private String lat;
        private String lng;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
}
