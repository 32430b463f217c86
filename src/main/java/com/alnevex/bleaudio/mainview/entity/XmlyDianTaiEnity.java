/*
 * ParseUtils.getXmlyDianTaiEnity fills this with Gson from dm.widget and returns an empty instance
 * when that fails. content can therefore be null, so callers check it before iterating.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 语音返回的喜马拉雅电台列表（dm.widget）
 */
public class XmlyDianTaiEnity {

    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public static class Content {
        private String title;
        private String subTitle;
        private String imageUrl;
        private String linkUrl;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
