/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.droitateddb.entity.Column;
import org.droitateddb.entity.PrimaryKey;
import org.droitateddb.entity.Relationship;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes entities of one class. A @Column field is the column of the same name
 * (booleans stored as 1/0); a to-one @Relationship is column fk_<field>; a to-many @Relationship
 * (a Collection) is the link table <OwnerTable><AssociatedTable>Association, first column owner
 * id, second associated id. Depth 0 saves or resolves the entity's own columns only; the default
 * follows every relationship (to-one first, then the entity, then to-many with its link rows).
 */
public class EntityService<E> {

    private static final int ALL = Integer.MAX_VALUE;

    private final DbCreator dbCreator;
    private final Class<E> entityClass;

    public EntityService(Context context, Class<E> entityClass) {
        this.dbCreator = DbCreator.getInstance(context);
        this.entityClass = entityClass;
    }

    public List<E> get() {
        return find(null, null, null);
    }

    /** Null when no row has this key. */
    public E get(long id) {
        Map<String, Object> loaded = new HashMap<>();
        return entityClass.cast(load(entityClass, id, loaded));
    }

    public List<E> find(String selection, String[] selectionArgs, String orderBy) {
        return read(entityClass, selection, selectionArgs, orderBy);
    }

    public void resolveAssociations(E entity) {
        resolveAssociations(entity, ALL);
    }

    public void resolveAssociations(E entity, int depth) {
        Map<String, Object> loaded = new HashMap<>();
        Meta meta = meta(entity.getClass());
        Object id = get(meta.key, entity);
        if (id != null) {
            loaded.put(entity.getClass().getName() + "#" + id, entity);
        }
        resolve(entity, depth, loaded, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    public void save(E entity) {
        save(entity, ALL);
    }

    public void save(E entity, int depth) {
        save(Collections.singletonList(entity), depth);
    }

    public void save(Collection<E> entities) {
        save(entities, ALL);
    }

    public void save(Collection<E> entities, int depth) {
        SQLiteDatabase db = dbCreator.database();
        Set<Object> saved = Collections.newSetFromMap(new IdentityHashMap<>());
        db.beginTransaction();
        try {
            for (E entity : entities) {
                save(db, entity, depth, saved);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean delete(E entity) {
        Object id = get(meta(entityClass).key, entity);
        return id != null && delete(((Number) id).longValue());
    }

    /** Deletes the row and the link rows it owns. */
    public boolean delete(long id) {
        Meta meta = meta(entityClass);
        SQLiteDatabase db = dbCreator.database();
        String[] args = {Long.toString(id)};
        for (Field field : meta.toMany) {
            String[] link = link(meta, field);
            db.delete(link[0], link[1] + "=?", args);
        }
        return db.delete(meta.table, meta.key.getName() + "=?", args) > 0;
    }

    // ---- reading

    private <T> List<T> read(Class<T> type, String selection, String[] selectionArgs, String orderBy) {
        Meta meta = meta(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = dbCreator.database().query(meta.table, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : meta.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(entity, value(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type == long.class ? Long.valueOf(0) : null) : Long.valueOf(cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(cursor.getInt(index) != 0);
        }
        throw new IllegalArgumentException("unsupported column type " + type);
    }

    /** The entity of the type with this key, one instance per type and key within a call. */
    private Object load(Class<?> type, long id, Map<String, Object> loaded) {
        String cacheKey = type.getName() + "#" + id;
        if (!loaded.containsKey(cacheKey)) {
            List<?> rows = read(type, meta(type).key.getName() + "=?", new String[]{Long.toString(id)}, null);
            loaded.put(cacheKey, rows.isEmpty() ? null : rows.get(0));
        }
        return loaded.get(cacheKey);
    }

    private void resolve(Object entity, int depth, Map<String, Object> loaded, Set<Object> resolved) {
        if (depth <= 0 || !resolved.add(entity)) {
            return;
        }
        Meta meta = meta(entity.getClass());
        Object id = get(meta.key, entity);
        if (id == null) {
            return;
        }
        SQLiteDatabase db = dbCreator.database();
        String[] args = {id.toString()};
        if (!meta.toOne.isEmpty()) {
            String[] fkColumns = new String[meta.toOne.size()];
            for (int i = 0; i < fkColumns.length; i++) {
                fkColumns[i] = "fk_" + meta.toOne.get(i).getName();
            }
            Cursor cursor = db.query(meta.table, fkColumns, meta.key.getName() + "=?", args, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < fkColumns.length; i++) {
                        Field field = meta.toOne.get(i);
                        Object associated = cursor.isNull(i) ? null : load(field.getType(), cursor.getLong(i), loaded);
                        set(field, entity, associated);
                        if (associated != null) {
                            resolve(associated, depth - 1, loaded, resolved);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        for (Field field : meta.toMany) {
            String[] link = link(meta, field);
            Class<?> associatedType = associatedType(field);
            List<Object> associated = new ArrayList<>();
            Cursor cursor = db.query(link[0], new String[]{link[2]}, link[1] + "=?", args, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    Object element = load(associatedType, cursor.getLong(0), loaded);
                    if (element != null) {
                        associated.add(element);
                    }
                }
            } finally {
                cursor.close();
            }
            set(field, entity, associated);
            for (Object element : associated) {
                resolve(element, depth - 1, loaded, resolved);
            }
        }
    }

    // ---- writing

    private void save(SQLiteDatabase db, Object entity, int depth, Set<Object> saved) {
        if (!saved.add(entity)) {
            return;
        }
        Meta meta = meta(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field field : meta.columns) {
            if (field != meta.key) {
                put(values, field.getName(), get(field, entity));
            }
        }
        if (depth > 0) {
            for (Field field : meta.toOne) {
                Object associated = get(field, entity);
                if (associated != null) {
                    save(db, associated, depth - 1, saved);
                }
                put(values, "fk_" + field.getName(), associated == null ? null : get(meta(associated.getClass()).key, associated));
            }
        }
        Object id = get(meta.key, entity);
        if (id == null) {
            long rowId = db.insertOrThrow(meta.table, null, values);
            set(meta.key, entity, meta.key.getType() == Long.class || meta.key.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
            id = get(meta.key, entity);
        } else if (db.update(meta.table, values, meta.key.getName() + "=?", new String[]{id.toString()}) == 0) {
            put(values, meta.key.getName(), id);
            db.insertOrThrow(meta.table, null, values);
        }
        if (depth > 0) {
            for (Field field : meta.toMany) {
                Collection<?> associated = (Collection<?>) get(field, entity);
                if (associated == null) {
                    continue;
                }
                String[] link = link(meta, field);
                db.delete(link[0], link[1] + "=?", new String[]{id.toString()});
                for (Object element : associated) {
                    save(db, element, depth - 1, saved);
                    Object elementId = get(meta(element.getClass()).key, element);
                    if (elementId != null) {
                        ContentValues row = new ContentValues();
                        put(row, link[1], id);
                        put(row, link[2], elementId);
                        db.insert(link[0], null, row);
                    }
                }
            }
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, value.toString());
        }
    }

    // ---- entity description

    /** Table, key, columns and relationships of one entity class. */
    private static final class Meta {
        String table;
        Field key;
        final List<Field> columns = new ArrayList<>();
        final List<Field> toOne = new ArrayList<>();
        final List<Field> toMany = new ArrayList<>();
    }

    private final Map<Class<?>, Meta> metas = new HashMap<>();

    private Meta meta(Class<?> type) {
        Meta meta = metas.get(type);
        if (meta == null) {
            meta = new Meta();
            meta.table = dbCreator.tableOf(type);
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Column.class)) {
                    meta.columns.add(field);
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    meta.key = field;
                }
                if (field.isAnnotationPresent(Relationship.class)) {
                    (Collection.class.isAssignableFrom(field.getType()) ? meta.toMany : meta.toOne).add(field);
                }
            }
            metas.put(type, meta);
        }
        return meta;
    }

    private static Class<?> associatedType(Field toMany) {
        return (Class<?>) ((ParameterizedType) toMany.getGenericType()).getActualTypeArguments()[0];
    }

    /** Link table name, owner column, associated column of a to-many field. */
    private String[] link(Meta owner, Field toMany) {
        String table = owner.table + dbCreator.tableOf(associatedType(toMany)) + "Association";
        Class<?> linkInterface = dbCreator.tableInterface(table);
        if (linkInterface == null) {
            throw new IllegalStateException("no link table " + table);
        }
        String[] projection = (String[]) DbCreator.constant(linkInterface, "PROJECTION");
        return new String[]{table, projection[0], projection[1]};
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
