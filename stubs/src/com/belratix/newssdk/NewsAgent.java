// Small working replacement for the news SDK's NewsAgent (outside code with no served package): keeps the
// detail activity class and the recommendation fragments by name.
package com.belratix.newssdk;

import android.content.Context;
import android.os.Bundle;

import com.belratix.newssdk.activity.ContentViewActivity;
import com.belratix.newssdk.fragment.NewsAFragment;

import java.util.HashMap;
import java.util.Map;

public class NewsAgent {
    private static final Map<String, NewsAFragment> FRAGMENTS = new HashMap<String, NewsAFragment>();
    private static final Map<String, Class<? extends ContentViewActivity>> DETAILS =
            new HashMap<String, Class<? extends ContentViewActivity>>();
    public static void init(Context c) {
    }

    public static void setDebugMode(boolean mode) {
    }

    public static void setContentViewActivity(ContentViewActivity activity, String name) {
        DETAILS.put(name, activity.getClass());
    }

    public static NewsAFragment getDefaultRecomFragment(String name) {
        return FRAGMENTS.get(name);
    }

    /** A fragment listing the feed of channel {@code version}; a tap opens the detail activity named. */
    public static void createDefaultRecomFragment(String name, String version, String detailName) {
        NewsAFragment fragment = new NewsAFragment();
        Bundle args = new Bundle();
        args.putString(NewsAFragment.ARG_VERSION, version);
        Class<? extends ContentViewActivity> detail = DETAILS.get(detailName);
        args.putString(NewsAFragment.ARG_DETAIL, detail == null ? null : detail.getName());
        fragment.setArguments(args);
        FRAGMENTS.put(name, fragment);
    }
}
