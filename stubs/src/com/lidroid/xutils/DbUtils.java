// Stand-in for xUtils 2's DbUtils (no served package): maps entity classes to SQLite tables (one column per
// field, superclass fields included; the key is the @Id field, else "id"; an int/long key
// without @NoAutoIncrement is assigned by the database) over android.database.sqlite, with every value
// bound as an SQL parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlValues;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private final SQLiteDatabase database;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** The columns of an entity: every non-static field of simple type. */
    private static List<Field> columns(Class<?> type) {
        // Only String, int, long and boolean fields become columns here, and columns() reads no
        // field annotation, whereas xUtils 2 also maps types such as Date, double and boxed
        // numbers and honours @Transient and @Column.
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (named == null && f.getName().equals("id")) {
                named = f;
            }
        }
        return named;
    }

    private static boolean autoIncrement(Field id) {
        Class<?> t = id.getType();
        return !id.isAnnotationPresent(NoAutoIncrement.class) && (t == int.class || t == long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private synchronized void createTable(Class<?> type) {
        if (created.contains(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
        String sep = "";
        for (Field f : columns(type)) {
            sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(autoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sep = ", ";
        }
        database.execSQL(sql.append(')').toString());
        created.add(type);
    }

    private static ContentValues values(Object entity, String... only) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        Field id = idField(entity.getClass());
        for (Field f : columns(entity.getClass())) {
            if (only.length > 0 && !java.util.Arrays.asList(only).contains(f.getName())) {
                continue;
            }
            Object v = f.get(entity);
            if (f.equals(id) && autoIncrement(f) && (v == null || ((Number) v).longValue() == 0)) {
                continue;
            }
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else {
                cv.put(f.getName(), v.toString());
            }
        }
        return cv;
    }

    private static void set(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        if (c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class) {
            f.set(entity, c.getLong(i));
        } else {
            f.set(entity, c.getInt(i) != 0);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy) throws DbException {
        try {
            // A missing table is created and an empty list returned, where xUtils 2's findAll
            // returns null when the table does not exist.
            createTable(type);
            List<Field> fields = columns(type);
            List<T> result = new ArrayList<T>();
            Cursor c = database.query("\"" + table(type) + "\"", null, where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs(), null, null, orderBy == null ? null : "\"" + orderBy + "\"");
            try {
                while (c.moveToNext()) {
                    java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    T entity = ctor.newInstance();
                    for (Field f : fields) {
                        set(f, entity, c, c.getColumnIndex(f.getName()));
                    }
                    result.add(entity);
                }
            } finally {
                c.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.getEntityType(), selector.getWhere(), selector.getOrderBy());
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null);
    }

    public <T> T findById(Class<T> type, Object idValue) throws DbException {
        List<T> list = query(type, WhereBuilder.b(idField(type).getName(), "=", idValue), null);
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            long rowId = database.insertOrThrow("\"" + table(entity.getClass()) + "\"", null, values(entity));
            Field id = idField(entity.getClass());
            // The new row id is written back on every save of an int or long key, which xUtils 2
            // does only in saveBindingId.
            if (id != null && autoIncrement(id)) {
                id.set(entity, id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            Object key = id.get(entity);
            if (key != null && findById(entity.getClass(), key) != null) {
                update(entity);
            } else {
                save(entity);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity, String... columnNames) throws DbException {
        try {
            createTable(entity.getClass());
            Field id = idField(entity.getClass());
            database.update("\"" + table(entity.getClass()) + "\"", values(entity, columnNames),
                    "\"" + id.getName() + "\" = ?", new String[]{SqlValues.toArg(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            createTable(type);
            database.delete("\"" + table(type) + "\"", where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            deleteById(entity.getClass(), idField(entity.getClass()).get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> type, Object idValue) throws DbException {
        delete(type, WhereBuilder.b(idField(type).getName(), "=", idValue));
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }
}
