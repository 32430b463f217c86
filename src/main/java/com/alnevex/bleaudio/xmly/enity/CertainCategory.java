/*
 * Read-only holder for one page of a category's albums. It has no setters or constructor, so a
 * reflection-based JSON mapper fills it, and the field names keep the response's snake_case keys
 * for that reason.
 */
package com.alnevex.bleaudio.xmly.enity;

import java.util.List;

/**
 * Answer of /v2/albums/list: one page of a category's albums.
 */
public class CertainCategory {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public static class Album {
        private int id;
        private String album_title;
        private String cover_url_large;
        /**
         * Held as a long, so play counts above 2^31−1 still fit.
         */
        private long play_count;

        public int getId() {
            return id;
        }

        public String getAlbum_title() {
            return album_title;
        }

        public String getCover_url_large() {
            return cover_url_large;
        }

        public long getPlay_count() {
            return play_count;
        }
    }
}
