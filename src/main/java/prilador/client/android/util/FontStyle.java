/*
 * Loads three typefaces from asset paths, each cached in its own static field and shared by all
 * callers.
 */
package prilador.client.android.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontStyle {

	private static Typeface normalFont = null;
	
	private static Typeface koriganBoldFont=null;
	
	private static Typeface agrItalicFont=null;
	
	
	/**
	 * アプリケーションフォントデフォルト
	 */
	public static Typeface getNormalStyle(Context context , String path){
		// The path is used only while the field is null, so later calls return the first typeface
		// even for a different path; the other two getters work the same way.
		if(normalFont == null){
			normalFont = Typeface.createFromAsset(context.getAssets(), path);
		}
		return normalFont;
	}
	

	
	
	/**
	 * アプリケーションフォント Bold
	 */
	public static Typeface getKoriganBoldStyle(Context context , String path){
		if(koriganBoldFont == null){
			koriganBoldFont = Typeface.createFromAsset(context.getAssets(), path);
		}
		return koriganBoldFont;
	}
	

	/**
	 * アプリケーションフォント Italic
	 */
	public static Typeface getAgrItalic(Context context , String path){
		if(agrItalicFont == null){
			agrItalicFont = Typeface.createFromAsset(context.getAssets(), path);
		}
		return agrItalicFont;
	}
	
}
