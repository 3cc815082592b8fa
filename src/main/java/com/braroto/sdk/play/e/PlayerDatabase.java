/*
 * Singleton wrapper over DBHelper storing two kinds of rows: per user-and-video playback settings
 * (seek position and definition) in sdkPlayer_table, and action-tracker field maps in
 * sdkPlayer_table_actionTracker. Each read or write opens a database from the helper and closes it
 * in a finally block, and exceptions are swallowed, so failures show up only as null results or
 * missing rows. saveVideoConfig keeps one row per user and video by deleting old matches before
 * inserting, and clears the whole table once it holds more than 20 rows.
 */
package com.braroto.sdk.play.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.play.ActionTrackerFields;
import com.braroto.sdk.play.entity.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类<br>
 * <br>
 * 表：sdkPlayer_table<br>
 * --m_uu:user unique id<br>
 * --m_vu:video unique id<br>
 * --m_position:seek position<br>
 * --m_defination:defination<br>
 * --notice:one user one video,one row data<br>
 * <br>
 *
 */
public class PlayerDatabase {


    /**
     * Created lazily by getInstance; the first caller's context builds the helper and contexts
     * passed later are ignored.
     */
    private static PlayerDatabase instance;

    /**
     * Static but set only by the private constructor, so it is shared through the single instance.
     */
    private static DBHelper dbHelper = null;

    public static PlayerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerDatabase(context);
        }
        return instance;
    }

    private PlayerDatabase(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void saveVideoConfig(String userUnique, String videoUnique, int seekPosition, String defination) {
        if (dbHelper != null) {
            // Loads every stored config only to count them; a null result from a failed query
            // skips the clear.
            List<Config> cacheConfigs = queryConfigs(null, null, null, null);
            //1.cache 超过20条，认为该删除了
            if (cacheConfigs != null && cacheConfigs.size() > 20) {
                deleteRows(dbHelper, "sdkPlayer_table", null, null);
            } else {
                List<Config> matches = queryConfigs("m_uu=? and m_vu=?", new String[]{userUnique, videoUnique}, null, null);
                //2.如果有一项，删除
                if (matches != null && matches.size() >= 1) {
                    for (int i = 0; i < matches.size(); i++) {
                        Config config = matches.get(i);
                        deleteRows(dbHelper, "sdkPlayer_table", "m_uu=? and m_vu=?", new String[]{config.getUserUnique(), config.getVideoUnique()});
                    }
                }
            }
            //3.创建一条新的
            ContentValues values = new ContentValues();
            values.put("m_uu", userUnique);
            values.put("m_vu", videoUnique);
            values.put("m_position", seekPosition);
            values.put("m_defination", defination);
            LeLog.d("DBHelper", "[DBHelper][setVideoConfig]保存的数据有:uu=" + userUnique + ";vu=" + videoUnique + ";position=" + seekPosition
                    + ";defination=" + defination);
            // The insert runs on both paths, so after a save the table normally holds one row for
            // this user and video.
            insertRow(dbHelper, "sdkPlayer_table", values);
        }
    }

    public Config getVideoConfig(String userUnique, String videoUnique) {
        List<Config> matches = queryConfigs("m_uu=? and m_vu=?", new String[]{userUnique, videoUnique}, null, null);

        if (matches != null && matches.size() >= 1) {
            // Takes the last match in cursor order; since saves keep one row per pair this is
            // normally the only one. Returns null when nothing matches or the query failed.
            return matches.get(matches.size() - 1);
        }
        return null;
    }

    /**
     * 保存action_tracker
     */
    public void saveActionTracker(Map<String, String> actionTracker) {
        ContentValues values = new ContentValues();
        // Only keys listed in ActionTrackerFields.KEYS are copied; other entries of the map are
        // dropped.
        for (String key : ActionTrackerFields.KEYS) {
            if (actionTracker.containsKey(key)) {
                values.put(key, actionTracker.get(key));
            }
        }
        insertRow(dbHelper, "sdkPlayer_table_actionTracker", values);
    }

    /**
     * 获取最后一条action_tracker
     */
    public Map<String, String> getActionTracker() {
        Map<String, String> tracker = null;
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            mCursor = db.query("sdkPlayer_table_actionTracker", null, null, null, null, null, null, null);
            // moveToLast selects the last row in cursor order; with an empty table tracker stays
            // null.
            if (mCursor != null && mCursor.moveToLast()) {
                tracker = new LinkedHashMap<String, String>();
                String[] fields = ActionTrackerFields.KEYS;
                for (int i = 0; i < fields.length; i++) {
                    String value = mCursor.getString(mCursor.getColumnIndex(fields[i]));
                    // Null or empty column values are left out, so the returned map may have fewer
                    // keys than KEYS, kept in KEYS order by the LinkedHashMap.
                    if (value != null && !value.isEmpty()) {
                        tracker.put(fields[i], value);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (mCursor != null) {
                    mCursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return tracker;
    }

    /**
     * 清除action_tracker
     */
    public void clearActionTracker(Map<String, String> actionTracker) {
        Iterator<Map.Entry<String, String>> entries = actionTracker.entrySet().iterator();
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs=new ArrayList<String>();
        // Builds an AND of equality tests in the map's iteration order, with values bound as
        // arguments; {a=1, b=2} gives "a=? and b=?" with args ["1", "2"].
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            selectionArgs.add(entry.getValue());
            if (entries.hasNext()) {
                selection.append(entry.getKey() + "=? " + "and ");
            } else {
                selection.append(entry.getKey() + "=?");
            }
        }
        String whereClause = selection.toString();
        String[] whereArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
        deleteRows(dbHelper, "sdkPlayer_table_actionTracker", whereClause, whereArgs);
    }

    /**
     * 插入
     */
    public void insertRow(SQLiteOpenHelper sqLiteOpenHelper, String tableName, ContentValues contentValues) {
        if (sqLiteOpenHelper != null) {
            SQLiteDatabase db = null;
            try {
                // Errors, including failure to open the database, are swallowed, so callers cannot
                // tell whether the row was written.
                db = sqLiteOpenHelper.getWritableDatabase();
                db.insert(tableName, null, contentValues);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 删除
     */
    public void deleteRows(SQLiteOpenHelper sqLiteOpenHelper, String tableName, String whereClause, String[] whereArgs) {
        if (sqLiteOpenHelper != null) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteOpenHelper.getWritableDatabase();
                // A null whereClause deletes every row, which saveVideoConfig relies on to clear
                // the table.
                db.delete(tableName, whereClause, whereArgs);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 查询
     */
    public List<Config> queryConfigs(String selection, String[] selectionArgs, String orderBy, String limit) {
        if (dbHelper != null) {
            SQLiteDatabase db = null;
            Cursor mCursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                mCursor = db.query("sdkPlayer_table", null, selection, selectionArgs, null, null, orderBy, limit);
                // Returns an empty list when no row matches, but null when dbHelper is unset or an
                // exception occurs; callers in this class check for null first.
                List<Config> configs = new ArrayList<Config>();
                while (mCursor != null && mCursor.moveToNext()) {
                    Config config = new Config();
                    String uu = mCursor.getString(mCursor.getColumnIndex("m_uu"));
                    String vu = mCursor.getString(mCursor.getColumnIndex("m_vu"));
                    int position = mCursor.getInt(mCursor.getColumnIndex("m_position"));
                    String defination = mCursor.getString(mCursor.getColumnIndex("m_defination"));
                    config.setSeek(position);
                    config.setUserUnique(uu);
                    config.setVideoUnique(vu);
                    config.setDefination(defination);
                    configs.add(config);
                }
                return configs;
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return null;
    }


}
