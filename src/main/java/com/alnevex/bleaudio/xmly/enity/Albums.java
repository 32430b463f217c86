/*
 * Plain holder for an album title and a list of nested Tracks entries. Each track carries an id, a
 * title, a play URL and a large cover URL. Only the track list has a setter.
 */
package com.alnevex.bleaudio.xmly.enity;

import java.util.List;

/**
 * Answer of /albums/browse: one page of an album's tracks. tracks is null until a page is read.
 */
public class Albums {
    private String album_title;
    private List<Tracks> tracks;

    public String getAlbum_title() {
        return album_title;
    }

    public List<Tracks> getTracks() {
        return tracks;
    }

    public void setTracks(List<Tracks> tracks) {
        this.tracks = tracks;
    }

    /**
     * Static nested class, so it can be created without an enclosing Albums; it has only getters.
     */
    public static class Tracks {
        private long id;
        private String track_title;
        private String play_url_64_m4a;
        private String cover_url_large;

        public long getId() {
            return id;
        }

        public String getTrack_title() {
            return track_title;
        }

        public String getPlay_url_64_m4a() {
            return play_url_64_m4a;
        }

        public String getCover_url_large() {
            return cover_url_large;
        }
    }
}
