/*
 * Stores and reads single String, int and boolean values in named SharedPreferences files. Each
 * call opens the file by name with the mode held in a static field, which is private unless
 * setMode changes it. Each save edits one key and commits it; each read falls back to "", 0 or
 * false.
 */
package prilador.client.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * このクラスはAndroidアプリケーションの設定の保存を管理します。
 *
 */
public class Preferences {

	/**
	 * default preferences_mode
	 */
	private static int mode = Context.MODE_PRIVATE;

	/**
	 * PreferencesNameからPreferencesを取得します。
	 */
	private static SharedPreferences getPreferences(Context context , String preferencesName) {
		// The mode is read on every call, so a setMode change applies to every later save and
		// read.
		return context.getSharedPreferences(preferencesName, mode);
	}
	
	/**
	 * プリファレンスにStringタイプのデータを保存します。
	 */
	public static void saveStringValue(Context context,String preferencesName , String key, String value) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes before it returns, so a read right after this call sees the new value.
		editor.commit();
	}

	/**
	 * プリファレンスにIntタイプのデータを保存します。
	 */
	public static void saveIntValue(Context context,String preferencesName, String key, int value) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * プリファレンスにBooleanタイプのデータを保存します。
	 */
	public static void saveBooleanValue(Context context, String preferencesName , String key, boolean value) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * プリファレンスからStringタイプのデータを取り出す
	 */
	public static String getStringValue(Context context, String preferencesName, String key) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		// A null from getSharedPreferences gives the same default as a missing key.
		if (settings == null) {
			return "";
		}
		// A stored empty string and an absent key both come back as "".
		return settings.getString(key, "");
	}

	/**
	 * プリファレンスからIntタイプのデータを取り出す
	 */
	public static int getIntValue(Context context, String preferencesName, String key) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		if (settings == null) {
			return 0;
		}
		// A stored 0 and an absent key cannot be told apart.
		return settings.getInt(key, 0);
	}

	/**
	 * プリファレンスからBooleanタイプのデータを取り出す
	 */
	public static boolean getBooleanValue(Context context, String preferencesName, String key) {
		SharedPreferences settings = getPreferences(context, preferencesName);
		if (settings == null) {
			return false;
		}
		return settings.getBoolean(key, false);
	}

	/**
	 * プリファレンスのモードを設定
	 */
	protected static void setMode(int mode) {
		// Being protected, this is callable only from this package or a subclass.
		Preferences.mode = mode;
	}
}
