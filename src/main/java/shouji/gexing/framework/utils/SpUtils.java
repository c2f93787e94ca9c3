/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or setter from the
 * runtime class of the value, and falls back to the application instance when no context is given.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import shouji.gexing.groups.main.application.GeXingApplication;

/**
 * SharedPreferences 存取：spName 为 null 时用默认配置文件，值的类型按默认值(或存入值)的类型
 */
public class SpUtils {

	private static SharedPreferences getSp(Context context, String spName) {
		// A null context uses GeXingApplication.getInstance(), which is set in the application's
		// onCreate.
		if (context == null) {
			context = GeXingApplication.getInstance();
		}
		return spName == null ? PreferenceManager.getDefaultSharedPreferences(context)
				: context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getFromLocal(Context context, String spName, String key, T defValue) {
		SharedPreferences sp = getSp(context, spName);
		Object value;
		// The branch follows the default value's class; a null default goes to the String branch
		// and returns null when the key is missing.
		if (defValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			value = sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			value = sp.getFloat(key, (Float) defValue);
		} else {
			// A default of any other type, such as Double, fails the cast to String here.
			value = sp.getString(key, (String) defValue);
		}
		// If the key was stored with a different type than the default, the typed getter throws
		// ClassCastException.
		return (T) value;
	}

	public static void saveToLocal(Context context, String spName, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context, spName).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Other types are stored as their toString text, so a Double saved here must be read
			// back with a String default; a null value removes the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}

	/**
	 * Takes spName before context, the reverse of the other methods; it removes every key in that
	 * file.
	 */
	public static void clearSp(String spName, Context context) {
		getSp(context, spName).edit().clear().commit();
	}
}
