package com.braroto.sdk.play;

/** The fields of an action-tracker record: one column each in sdkPlayer_table_actionTracker. */
public class ActionTrackerFields {
    public static String[] KEYS = {"uuid", "user_id", "video_id", "action", "position", "timestamp"};
}
