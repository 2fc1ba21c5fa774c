/*
 * Stores and reads single values in the private preferences file "mk_sdk_data". The Java type of
 * the value, or of the default on reads, decides which typed getter or setter is used. Only
 * String, Integer and Boolean are handled.
 */
package com.android.mk.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储，按值的类型读写
 */
public class MKSharedPreferencesUtil {

	private static final String FILE_NAME = "mk_sdk_data";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Values of any other type, including null, are not written. apply() still runs, with an
		// empty edit.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		}
		// apply() writes asynchronously. A getParam call right after it still sees the new value,
		// because the change is already in memory.
		editor.apply();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter. A default of "" reads a String, and a default of 0
		// reads an int.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		// A null default, or one of an unhandled type, always gives null, whatever is stored.
		return null;
	}
}
