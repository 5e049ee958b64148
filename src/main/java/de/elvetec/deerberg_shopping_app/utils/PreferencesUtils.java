/*
 * Reads and writes small app settings in SharedPreferences: URL aliases, a first-run flag, a
 * settings version and the locale. Callers pass in the SharedPreferences instance.
 * getVideoFilesPreferences opens the private VIDEO_FILES file. Every save uses commit, which
 * writes synchronously.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	public static final String TAG =
			PreferencesUtils.class.getSimpleName();
	
	private static final String FILENAME_VIDEO_FILES="VIDEO_FILES";
	
	private PreferencesUtils() {
		/* do nothing. Utils class */
	}
	
	public static SharedPreferences getVideoFilesPreferences(Context context) {
		return context.getSharedPreferences(FILENAME_VIDEO_FILES, Context.MODE_PRIVATE);
	}
	
	/**
	 * An unknown alias returns an empty string, not null.
	 */
	public static String getUrlByAlias(SharedPreferences sPref, final String alias) {
		return sPref.getString(alias, "");
	}
	
	public static void saveUrlByAlias(SharedPreferences sPref, final String alias, final String url) {
		sPref.edit().
			putString(alias, url).
		commit();
	}

	/**
	 * Without a stored value this reports true.
	 */
	public static boolean isFirstRun(SharedPreferences sPref) {
		return sPref.getBoolean("firstRun", true);
	}
	
	public static void saveFirstRun(SharedPreferences sPref, final boolean isFirstRun) {
		sPref.edit().putBoolean("firstRun", isFirstRun).commit();
	}

	public static String getSettingsVersion(SharedPreferences sPref) {
		return sPref.getString("settingsVersion", "");
	}
	
	/**
	 * A null version is stored as an empty string, so it reads back like one never saved.
	 */
	public static void saveSettingsVersion(SharedPreferences sPref, final String settingsVersion) {
		sPref.edit().
			putString("settingsVersion", settingsVersion != null ? settingsVersion : "").
		commit();
	}
	
	public static String getApplicationLocale(SharedPreferences sPref) {
		return sPref.getString("applicationLocale", "de-DE");
	}
	
	/**
	 * A null locale is stored as an empty string. Because the key then exists, later reads return
	 * "" instead of the "de-DE" default.
	 */
	public static void saveApplicationLocale(SharedPreferences sPref, final String applicationLocale) {
		sPref.edit().
			putString("applicationLocale", applicationLocale != null ? applicationLocale : "").
		commit();
	}
}
