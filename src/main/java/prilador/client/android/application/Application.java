package prilador.client.android.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Log;
import prilador.client.android.util.Preferences;

/**
 * Keeps the application context for the classes that have none, and loads the settings of
 * R.raw.application before any activity runs.
 */
public class Application extends android.app.Application {
	private static final String TAG = "Application";
	private static Context appContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ApplicationProperties.initApplicationProperties(appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int getScreenLayout() {
		return appContext.getResources().getConfiguration().screenLayout;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	/**
	 * Stores the version code of the running package, so that isUpdated sees it as current.
	 */
	public static void saveVersionCode(String preferencesName, String key) {
		Preferences.saveIntValue(appContext, preferencesName, key, getVersionCode());
	}

	/**
	 * True when the stored version code is not the running one, as on the first run.
	 */
	public static boolean isUpdated(String preferencesName, String key) {
		return Preferences.getIntValue(appContext, preferencesName, key) != getVersionCode();
	}

	private static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package info", e);
			return null;
		}
	}
}
