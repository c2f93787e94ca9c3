// Stand-in for afinal's FinalDb: a small object store on Android's SQLite. One FinalDb per
// database name (afinal's "afinal.db" unless set). An entity's table is its class name with '.'
// turned into '_'; its columns are its own non-static fields, the key the field "id" or "_id"
// (an int key is assigned by SQLite). Tables are made on first use; null fields are left out
// of inserts and updates, as afinal does.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;

	private FinalDb(final DaoConfig config) {
		db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// When no DbUpdateListener is set, this stub leaves the old tables as they are on a
			// version upgrade, unlike afinal, which drops every table in that case.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (config.dbUpdateListener != null) {
					config.dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static synchronized FinalDb create(DaoConfig config) {
		FinalDb finalDb = instances.get(config.dbName);
		if (finalDb == null) {
			finalDb = new FinalDb(config);
			instances.put(config.dbName, finalDb);
		}
		return finalDb;
	}

	public static FinalDb create(Context context) {
		DaoConfig config = new DaoConfig();
		config.setContext(context);
		return create(config);
	}

	public void save(Object entity) {
		db.insertOrThrow(table(entity.getClass()), null, values(entity, false));
	}

	/** Writes the entity's fields to the row with its key. */
	public void update(Object entity) {
		Field key = key(entity.getClass());
		db.update(table(entity.getClass()), values(entity, true), key.getName() + "=?", new String[] { String.valueOf(get(key, entity)) });
	}

	public void delete(Object entity) {
		Field key = key(entity.getClass());
		db.delete(table(entity.getClass()), key.getName() + "=?", new String[] { String.valueOf(get(key, entity)) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		Field key = key(clazz);
		boolean intKey = key.getType() == int.class || key.getType() == Integer.class;
		sql.append(key.getName()).append(intKey ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
		for (Field f : fields(clazz)) {
			if (!f.equals(key)) {
				sql.append(", ").append(f.getName());
			}
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field key(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no id field");
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The fields as column values; an int key is left to SQLite on insert. */
	private static ContentValues values(Object entity, boolean withKey) {
		ContentValues values = new ContentValues();
		Field key = key(entity.getClass());
		for (Field f : fields(entity.getClass())) {
			Object v = get(f, entity);
			if (v == null || (f.equals(key) && !withKey && v instanceof Integer)) {
				continue;
			}
			if (v instanceof Boolean) {
				values.put(f.getName(), (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				values.put(f.getName(), ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(f.getName(), ((Number) v).longValue());
			} else {
				values.put(f.getName(), v.toString());
			}
		}
		return values;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		}
		return c.getString(i);
	}

	public static class DaoConfig {
		private Context context;
		/**
		 * This stub's DaoConfig has no name setter, so every database here is afinal.db, unlike
		 * afinal's DaoConfig, which also offers setDbName.
		 */
		private String dbName = "afinal.db";
		private int dbVersion = 1;
		private DbUpdateListener dbUpdateListener;

		public void setContext(Context context) {
			this.context = context;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
			this.dbUpdateListener = dbUpdateListener;
		}
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
