// Stand-in for xUtils 2's DbUtils (not served by Maven Central): a small entity store on android.database.sqlite, one table per class, values always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Table name: the entity's class name with '.' replaced by '_'. Columns: its non-static,
 * non-transient fields of type int/long/short/boolean/float/double (or boxed), String or byte[],
 * named as the fields (column names in conditions match case-insensitively). A field "id" or "_id"
 * of type int/long is the autoincrement primary key and is filled in on save. Tables are created
 * when first used; when the configured version differs from the stored one, all tables are
 * dropped and made anew.
 */
public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<>();

    private DbUtils(DaoConfig config) {
        db = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        int old = db.getVersion();
        if (old != config.getDbVersion()) {
            if (old != 0) {
                dropAllTables();
            }
            db.setVersion(config.getDbVersion());
        }
    }

    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.getContext().getDatabasePath(config.getDbName()).getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null) {
            dbUtils = new DbUtils(config);
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Inserts the entity (a List is saved element by element) and sets its id. */
    public void save(Object entity) throws DbException {
        // The new row id is written back into the entity's id field by this save; in xUtils 2,
        // plain save leaves the id unset, and saveBindingId is the call that binds it.
        if (entity instanceof List) {
            saveAll((List<?>) entity);
            return;
        }
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /** Replaces the rows of entities that have an id, inserts the others. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the row with the entity's id when it has one, else inserts. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    /** Writes the named columns (all columns when none are named) of the rows matching where. */
    public void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
        if (where == null) {
            throw new DbException("update needs a WhereBuilder");
        }
        Table table = table(entity.getClass());
        ContentValues values = new ContentValues();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (Field field : table.columns) {
                put(values, field, entity);
            }
        } else {
            for (String name : updateColumnNames) {
                Field field = table.fields.get(name.toLowerCase(Locale.ROOT));
                if (field == null) {
                    throw new DbException("unknown column: " + name);
                }
                put(values, field, entity);
            }
        }
        List<String> args = new ArrayList<>();
        String clause = where.toSql(table.names, args);
        try {
            db.update(table.quoted, values, clause, args.toArray(new String[0]));
        } catch (SQLException e) {
            throw new DbException("update failed", e);
        }
    }

    /**
     * A table that does not exist yet is created here before the delete, which then matches
     * nothing; xUtils 2 returns without touching the database.
     */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Table table = table(entityType);
        List<String> args = new ArrayList<>();
        String clause = where == null ? null : where.toSql(table.names, args);
        try {
            db.delete(table.quoted, clause, args.toArray(new String[0]));
        } catch (SQLException e) {
            throw new DbException("delete failed", e);
        }
    }

    /**
     * A table that does not exist yet is created here and the result is null; xUtils 2 also gives
     * null, but leaves the table uncreated.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * If the entity's table does not exist yet, table() creates it here and the result is an empty
     * list; xUtils 2 returns null without creating the table in that case.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    public <T> List<T> findAll(Class<?> entityType) throws DbException {
        return query(Selector.from(entityType), false);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        Table table = table(selector.getEntityType());
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.quoted);
        if (selector.getWhereBuilder() != null) {
            sql.append(" WHERE ").append(selector.getWhereBuilder().toSql(table.names, args));
        }
        if (first) {
            sql.append(" LIMIT 1");
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                result.add((T) read(table, cursor));
            }
        } catch (SQLException e) {
            throw new DbException("query failed", e);
        }
        return result;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table table = table(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            put(values, field, entity);
        }
        try {
            Object idValue = table.id == null ? null : table.id.get(entity);
            boolean hasId = idValue != null && ((Number) idValue).longValue() != 0;
            if (hasId) {
                put(values, table.id, entity);
            }
            long rowId = db.insertWithOnConflict(table.quoted, null, values,
                    replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (table.id != null && !hasId) {
                if (table.id.getType() == long.class || table.id.getType() == Long.class) {
                    table.id.set(entity, rowId);
                } else {
                    table.id.set(entity, (int) rowId);
                }
            }
        } catch (SQLException e) {
            throw new DbException("insert into " + table.name + " failed", e);
        } catch (IllegalAccessException e) {
            throw new DbException("cannot read " + table.name, e);
        }
    }

    private static void put(ContentValues values, Field field, Object entity) throws DbException {
        Object value;
        try {
            value = field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException("cannot read " + field.getName(), e);
        }
        String key = field.getName();
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object read(Table table, Cursor cursor) throws DbException {
        try {
            Object entity = table.constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = table.fields.get(cursor.getColumnName(i).toLowerCase(Locale.ROOT));
                if (field == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(i) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(i));
                } else if (type == byte[].class) {
                    field.set(entity, cursor.getBlob(i));
                } else {
                    field.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException("cannot create " + table.name, e);
        }
    }

    private synchronized Table table(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.quoted).append(" (");
            List<String> definitions = new ArrayList<>();
            if (table.id != null) {
                definitions.add('"' + table.id.getName() + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            for (Field field : table.columns) {
                definitions.add('"' + field.getName() + "\" " + sqlType(field.getType()));
            }
            if (definitions.isEmpty()) {
                throw new DbException(type.getName() + " has no column");
            }
            sql.append(String.join(", ", definitions)).append(')');
            try {
                db.execSQL(sql.toString());
            } catch (SQLException e) {
                throw new DbException("cannot create table " + table.name, e);
            }
            tables.put(type, table);
        }
        return table;
    }

    private void dropAllTables() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        for (String name : names) {
            db.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + '"');
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /**
     * Any field of another type, such as java.util.Date, is silently left out of the table here,
     * while xUtils 2 stores Date and several other types through its column converters.
     */
    private static boolean supported(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == float.class || type == Float.class || type == double.class || type == Double.class
                || type == String.class || type == byte[].class;
    }

    /** The mapping of one entity class. */
    private static final class Table {
        final String name;
        final String quoted;
        final Constructor<?> constructor;
        Field id;
        final List<Field> columns = new ArrayList<>();
        /** lower-case name to field, id included */
        final Map<String, Field> fields = new LinkedHashMap<>();
        /** lower-case name to column name, for WhereBuilder */
        final Map<String, String> names = new HashMap<>();

        Table(Class<?> type) throws DbException {
            // '$' is also replaced, so a nested class gets a different table name here than in
            // xUtils 2, which replaces only '.'.
            name = type.getName().replace('.', '_').replace('$', '_');
            quoted = '"' + name + '"';
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(type.getName() + " needs a constructor without arguments", e);
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    String key = field.getName().toLowerCase(Locale.ROOT);
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || !supported(field.getType()) || fields.containsKey(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    boolean idType = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                    if (id == null && idType && (key.equals("id") || key.equals("_id"))) {
                        id = field;
                    } else {
                        columns.add(field);
                    }
                    fields.put(key, field);
                    names.put(key, field.getName());
                }
            }
        }
    }

    /** Where the database lives: name and version. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
