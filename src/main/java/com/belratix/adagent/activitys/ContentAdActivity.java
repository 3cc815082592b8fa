package com.belratix.adagent.activitys;

/** The content page an H5 ad is shown in, kept by its content name. */
public class ContentAdActivity {
    private final String contentName;

    public ContentAdActivity(String contentName) {
        this.contentName = contentName;
    }

    public String getContentName() {
        return contentName;
    }
}
