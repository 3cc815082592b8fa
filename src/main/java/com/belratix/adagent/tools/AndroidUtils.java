/*
 * Reads, creates and stores a per-install UUID in private preferences "adagent" under "uuid";
 * readUUID returns null until saveUUID has run.
 */
package com.belratix.adagent.tools;

import android.content.Context;

import java.util.UUID;

/** The install's UUID, kept in the app's preferences. */
public class AndroidUtils {
    private static final String PREFS = "adagent";
    private static final String KEY = "uuid";

    public static String readUUID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    /**
     * Returns a new random UUID on each call and does not store it.
     */
    public static String generateUUID(Context context) {
        return UUID.randomUUID().toString();
    }

    public static void saveUUID(Context context, String uuid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, uuid).commit();
    }
}
