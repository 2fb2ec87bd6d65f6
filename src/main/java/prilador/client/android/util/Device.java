/*
 * Keeps the screen size, density and status bar height in static fields that initDevice(Activity)
 * fills, so it must run before the getters, which otherwise return 0. The rest are stateless
 * queries: a device identifier built from telephony and settings values, the default locale's
 * codes, network availability and airplane mode.
 */
package prilador.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

/**
 * 端末の構成に依存した情報を管理します。
 */
public class Device
{
	/**
	 * 端末のディスプレイの幅（ピクセル） 
	 */
	private static int screenWidth = 0;

	/**
	 * 端末のディスプレイの高さ（ピクセル） 
	 */
	private static int screenHeight = 0;
	
	/**
	 * ステータスバーの高さ
	 */
	private static int screenTop = 0;
	
	private static float density = 0f;
	
	/**
	 * 端末の構成を初期化します。
	 */
	public static void initDevice(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Values are taken as-is only when the activity requests portrait; otherwise they are
		// swapped, so a display reporting 800 by 480 gives screenWidth 480 and screenHeight 800.
		if(activity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}else{
			screenWidth = display.getHeight();
			screenHeight = display.getWidth();
		}
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		
		Log.i("device","desity:"+density);
		
		
		try{
			// The status bar height is read by reflection on an internal platform resource class;
			// any failure only logs and leaves screenTop at its earlier value, 0 at first.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			screenTop = activity.getResources().getDimensionPixelSize(Integer.parseInt(field.get(obj).toString()));
		}catch(Exception e){
			Log.e("Device", "get status bar height fail");
		}
	}
	
	public static String getDeviceId(Context context) {

		TelephonyManager telehoneManager = ((TelephonyManager) context
				.getSystemService("phone"));

		String tmDevice = telehoneManager.getDeviceId();

		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String subscriberId = telehoneManager.getSubscriberId();

		String deviceId = "";
		// deviceId is the telephony device id when present, else the subscriber id; with
		// ANDROID_ID set and neither telephony value present it stays "", and the UUID is still
		// built from ANDROID_ID alone.
		if (androidId != null) {
			if (tmDevice != null) {
				deviceId = tmDevice;
			} else {
				if (subscriberId == null) {
					deviceId = "";
				} else {
					deviceId = subscriberId;
				}
			}
		} else {
			// Without ANDROID_ID the subscriber id takes its place, and with no subscriber id and
			// no device id the method returns null.
			androidId = subscriberId;
			if (tmDevice != null) {
				deviceId = tmDevice;
			} else {
				if (subscriberId == null) {
					return null;
				} else {
					deviceId = subscriberId;
				}
			}
		}

		// The two hash codes become the UUID's high and low 64 bits, so the same inputs give the
		// same identifier on every call.
		UUID deviceUuid = new java.util.UUID(androidId.hashCode(),
				deviceId.hashCode());

		Log.i("Device", "deviceUuid: " + deviceUuid.toString());

		return deviceUuid.toString();
	}
	
	/**
	 * 現在の言語コードを取得する
	 */
	public static String getCurrentDeviceLanguageCode(){
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * 現在の国コードを取得する
	 */
	public static String getCurrentCountryCode(){
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * ネットワークの接続状態を確認する.
	 */
	public static boolean isNetWorkAvailable(Context context){
		boolean isNetAvailable = false;
		 ConnectivityManager mConnectivity= (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
		 // No active network counts as unavailable.
		 if(mConnectivity.getActiveNetworkInfo() != null){

			 isNetAvailable = mConnectivity.getActiveNetworkInfo().isAvailable();

		 }
		 return isNetAvailable;
	}
	
	

	public static boolean isAirplaneMode(Context context) {
		// Only the exact setting "1" gives true; "0" and any other value give false.
		if (!Settings.System.getString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON).equals("0")) {
			if (Settings.System.getString(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON).equals("1")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 端末のディスプレイのピクセル単位の幅を取得します。
	 */
	public static int getScreenWidth()
	{
		return screenWidth;
	}
	
	/**
	 * 端末のディスプレイのピクセル単位の高さを取得します。
	 */
	public static int getScreenHeight()
	{
		return screenHeight;
	}
	
	public static int getScreenTop(){
		return screenTop;
	}
	
	public static float getDensity(){
		return density;
	}
}
