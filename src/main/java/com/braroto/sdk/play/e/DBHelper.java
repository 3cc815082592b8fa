/*
 * Opens sdk_player.db and creates its two tables: one for saved playback settings and one for
 * action-tracker records, whose columns come from ActionTrackerFields.KEYS.
 */
package com.braroto.sdk.play.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braroto.sdk.play.ActionTrackerFields;

/** The player's database: saved video settings and action-tracker records. */
public class DBHelper extends SQLiteOpenHelper {
    private static final String NAME = "sdk_player.db";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sdkPlayer_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, m_uu TEXT, m_vu TEXT, "
                + "m_position INTEGER, m_defination TEXT)");
        // Builds one TEXT column per key after _id, giving "(_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, uuid TEXT, user_id TEXT, ..., timestamp TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE sdkPlayer_table_actionTracker (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String key : ActionTrackerFields.KEYS) {
            sql.append(", ").append(key).append(" TEXT");
        }
        db.execSQL(sql.append(')').toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and their rows before recreating them.
        db.execSQL("DROP TABLE IF EXISTS sdkPlayer_table");
        db.execSQL("DROP TABLE IF EXISTS sdkPlayer_table_actionTracker");
        onCreate(db);
    }
}
