/*
 * Stand-in for the LitePal ORM, which no reachable registry serves: a small working version on
 * Android's SQLite. It reads assets/litepal.xml (dbname, version and the mapped classes) and keeps
 * one table per mapped class, with a column per non-static field of a plain type.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            String dbName = "litepal";
            int version = 1;
            final List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = sContext.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    switch (parser.getName()) {
                        case "dbname": dbName = parser.getAttributeValue(null, "value"); break;
                        case "version": version = Integer.parseInt(parser.getAttributeValue(null, "value")); break;
                        case "mapping": classes.add(Class.forName(parser.getAttributeValue(null, "class"))); break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("litepal.xml cannot be read", e);
            }
            sDatabase = new SQLiteOpenHelper(sContext, dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> c : classes) {
                        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(c)
                                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                        for (Field f : columns(c)) {
                            if (!f.getName().equals("id")) {
                                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                            }
                        }
                        db.execSQL(sql.append(")").toString());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A version change here only creates tables that are missing and leaves the
                    // columns of existing tables as they are, whereas LitePal alters tables to
                    // match the mapped fields.
                    onCreate(db);
                }
            }.getWritableDatabase();
        }
        return sDatabase;
    }

    public static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** The stored fields: non-static ones of a plain type, up to the model base class. */
    public static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                // Only int, long, boolean, their boxed forms and String become columns in this
                // stub; LitePal also maps types such as float, double and Date.
                boolean plain = t == int.class || t == long.class || t == boolean.class || t == Integer.class
                        || t == Long.class || t == Boolean.class || t == String.class;
                if (plain && !Modifier.isStatic(f.getModifiers()) && !f.getName().equals("baseObjId")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
