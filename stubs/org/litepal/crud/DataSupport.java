/*
 * Stand-in for LitePal's DataSupport, the base class of every stored bean (see org.litepal.LitePal):
 * save, delete and the static queries that the app calls, run on Android's SQLite with the
 * conditions' values as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DataSupport {

    /** The row this object was loaded from or saved as; 0 before its first save. */
    private long baseObjId;

    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : LitePal.columns(getClass())) {
                Object value = f.get(this);
                if (f.getName().equals("id")) {
                    idField = f;
                } else if (value == null) {
                    values.putNull(f.getName());
                } else if (value instanceof Boolean) {
                    values.put(f.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(f.getName(), value.toString());
                }
            }
            String table = LitePal.tableName(getClass());
            if (baseObjId > 0) {
                LitePal.getDatabase().update(table, values, "id=?", new String[]{String.valueOf(baseObjId)});
            } else {
                baseObjId = LitePal.getDatabase().insertOrThrow(table, null, values);
                if (idField != null) {
                    idField.set(this, idField.getType() == long.class ? (Object) baseObjId : (Object) (int) baseObjId);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = deleteAll(getClass(), "id=?", String.valueOf(baseObjId));
        baseObjId = 0;
        return count;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(LitePal.tableName(modelClass), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        // isEager is ignored, so associated models are never loaded, whereas LitePal loads them
        // when it is true.
        return new ClusterQuery(new String[0]).find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<>();
            List<Field> fields = LitePal.columns(modelClass);
            try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null,
                    clause(conditions), args(conditions), null, null, "id")) {
                while (cursor.moveToNext()) {
                    T model = newInstance(modelClass);
                    for (Field f : fields) {
                        int i = cursor.getColumnIndex(f.getName());
                        Class<?> t = f.getType();
                        if (cursor.isNull(i)) {
                            if (!t.isPrimitive()) f.set(model, null);
                        } else if (t == String.class) {
                            f.set(model, cursor.getString(i));
                        } else if (t == boolean.class || t == Boolean.class) {
                            f.set(model, cursor.getInt(i) != 0);
                        } else if (t == long.class || t == Long.class) {
                            f.set(model, cursor.getLong(i));
                        } else {
                            f.set(model, cursor.getInt(i));
                        }
                    }
                    ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }

    /** A model is built through its shortest constructor, fed default values, as LitePal does. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?>[] constructors = modelClass.getDeclaredConstructors();
        Arrays.sort(constructors, Comparator.comparingInt(Constructor::getParameterCount));
        for (Constructor<?> c : constructors) {
            Object[] params = new Object[c.getParameterCount()];
            for (int i = 0; i < params.length; i++) {
                Class<?> t = c.getParameterTypes()[i];
                params[i] = t == boolean.class ? false : t.isPrimitive() ? (Object) 0 : null;
            }
            try {
                c.setAccessible(true);
                return (T) c.newInstance(params);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // the next constructor may take default values
            }
        }
        throw new InstantiationException(modelClass.getName());
    }
}
