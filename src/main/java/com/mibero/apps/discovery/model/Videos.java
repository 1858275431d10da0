package com.mibero.apps.discovery.model;

import java.io.Serializable;

/**
 * One video of the portal's getVideosNew reply (VideosDTO's results); url is the YouTube video id.
 */
@SuppressWarnings("serial")
public class Videos implements Serializable {
    private String title;
    private String description;
    private String updated_by;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public String getUrl() {
        return url;
    }
}
