package com.belratix.adagent.activitys;

/** The content page an H5 ad is shown in, kept by its content name. */
public class ContentAdActivity {
    public ContentAdActivity(String contentName) {
    }
}
