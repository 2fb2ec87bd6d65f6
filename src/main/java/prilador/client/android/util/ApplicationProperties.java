/*
 * Loads key/value settings once from the raw resource R.raw.application into a single shared
 * Properties holder and answers typed lookups from it. initApplicationProperties must run before
 * getInstance, which returns null until a load succeeds; a failed load leaves the instance null so
 * a later call can try again.
 */
package prilador.client.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import prilador.client.gaming.moonga.android.R;

public class ApplicationProperties
{
	private static final String TAG = "ProjectProperties";
	private static ApplicationProperties INSTANCE = null;

	private Properties properties = null;

	private ApplicationProperties()
	{
		properties = new Properties();
	}

	/**
	 * アプリケーションの設定値を読み込むためのインスタンスを作成します。
	 */
	public static void initApplicationProperties(Context context)
	{
		// Only the first successful call loads; later calls keep the loaded settings, even when
		// given another context.
		if (INSTANCE == null)
		{
			INSTANCE = new ApplicationProperties();
			try
			{
				InputStream in =
					context.getResources().openRawResource(R.raw.application);
				INSTANCE.properties.load(in);
				in.close();
			}
			catch (Resources.NotFoundException nfe)
			{
				Log.e(TAG, "ApplicationProperties.getProperties", nfe);
				// The partly built instance is dropped, so callers of getInstance see null, not an
				// empty set of settings.
				INSTANCE = null;
			}
			catch (IOException ie)
			{
				Log.e(TAG, "ApplicationProperties.getProperties", ie);
				INSTANCE = null;
			}
		}
	}

	public static ApplicationProperties getInstance()
	{
		return INSTANCE;
	}

	/**
	 * アプリケーションの設定値を戻します。
	 * @return	アプリケーションの設定値
	 */
	public synchronized Properties getProperties()
	{
		return properties;
	}

	public synchronized boolean getBooleanProperty(String key)
	{
		String value = (String) properties.get(key);
		// A missing key gives null here, which parses to false; only "true" in any letter case
		// gives true.
		return Boolean.parseBoolean(value);
	}

	public synchronized String getStringProperty(String key)
	{
		return (String) properties.get(key);
	}

	public synchronized int getIntegerProperty(String key)
	{
		String value = (String) properties.get(key);
		// Throws NumberFormatException when the key is missing or its value is not a decimal int.
		return Integer.parseInt(value);
	}
}
