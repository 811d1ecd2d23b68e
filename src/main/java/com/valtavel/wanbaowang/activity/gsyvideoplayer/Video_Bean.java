/*
 * Serializable so a list of these can travel as an intent extra; it holds one video's URL and the
 * title shown while it plays.
 */
package com.valtavel.wanbaowang.activity.gsyvideoplayer;

import java.io.Serializable;

/**
 * One entry of a video play list: its URL and title.
 */
public class Video_Bean implements Serializable {

    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
