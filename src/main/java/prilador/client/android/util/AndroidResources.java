package prilador.client.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import prilador.client.android.application.Application;

/**
 * Static helpers that load strings, drawables and bitmaps. Each one logs and returns an empty
 * string or null instead of throwing when a resource is missing.
 */
public class AndroidResources
{
	public static final String TAG = "AndroidResources";

	private AndroidResources() {
	}

	/** 
	 * Gets a string from application resources (values/strings.xml)
	 * @param res	the Resources context to be used (normally retrieved by Activity.getResources())
	 * @param id	the identifier of the string to retrieve
	 * @return the string value corresponding to the given id, empty if an exception occurs
	 */
	public static String getString(Resources res, int id)
	{
		// Stays empty when the id is not found. Only Resources.NotFoundException is caught, so
		// other exceptions still propagate.
		String result = "";
		try
		{
			result = res.getString(id);
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get string resources: " + id, nfe);
		}
		return result;
	}

	/** 
	 * Gets a formatted string from application resources (values/strings.xml)
	 * @param id	the identifier of the string to retrieve
	 * @param args	format parameters
	 * @return the string value corresponding to the given id, empty if an exception occurs
	 */
	public static String getString(Resources res, int id, Object... args)
	{
		String result = "";
		try
		{
			// The extra arguments are applied as format arguments to the resource text.
			result = res.getString(id, args);
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get string resources: " + id, nfe);
		}
		return result;
	}

	/** 
	 * Loads a drawable from application resources (res/drawable)
	 * @param res	the Resources context to be used (normally retrieved by Activity.getResources())
	 * @param name	the name of the drawable to load (without extension)
	 * @return the loaded drawable, or null if an exception occurs
	 */
	public static Drawable getDrawable(Resources res, String name)
	{
		Drawable result = null;
		try
		{
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
			// NotFoundException, so an unknown name yields null.
			result = res.getDrawable(
					res.getIdentifier(name,
									  "drawable",
									  Application.getAppContext().getPackageName()));
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get drawable resources: " + name, nfe);
		}
		return result;	
	}

	/** 
	 * Loads a drawable from application resources (res/drawable)
	 * @param res	the Resources context to be used (normally retrieved by Activity.getResources())
	 * @param id	the identifier of the drawable to retrieve
	 * @return the loaded drawable, or null if an exception occurs
	 */
	public static Drawable getDrawable(Resources res, int id)
	{
		Drawable result = null;
		try
		{
			result = res.getDrawable(id);
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get drawable resources: " + id, nfe);
		}
		return result;
	}
	
	/**
	 * Decodes a raw resource as an RGB_565 bitmap drawable.
	 * @return the drawable, or null if the resource is not found
	 */
	public static Drawable getBitMapDrawable(Resources res, int id){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 has no alpha and takes 2 bytes per pixel. A 100x100 image needs 20,000 bytes
		// instead of 40,000 with ARGB_8888, and transparent areas are lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = false;
		InputStream is = null;
		try
		{
			is = res.openRawResource(id);
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get drawable resources: " + id, nfe);
			return null;
		}
		 // decodeStream returns null when the data cannot be decoded.
		 Bitmap myBitmap = BitmapFactory.decodeStream(is, null, opt);
		return new BitmapDrawable(myBitmap);
	}
	
	/**
	 * Decodes a raw resource as an RGB_565 bitmap.
	 * @return the bitmap, or null if the resource is not found
	 */
	public static Bitmap getBitMap(Resources res, int id){
		Bitmap myBitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = false;
		InputStream is = null;
		try
		{
			is = res.openRawResource(id);
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get drawable resources: " + id, nfe);
			return myBitmap;
		}
		myBitmap = BitmapFactory.decodeStream(is, null, opt);
		return myBitmap;
	}
	
	/**
	 * Decodes a drawable resource, looked up by name, as an RGB_565 bitmap drawable.
	 * @return the drawable, or null if the resource is not found
	 */
	public static Drawable getBitMap(Resources res, String name){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = false;
		InputStream is = null;
		// The name is looked up under the drawable type but opened as a raw stream, so the file is
		// decoded directly rather than through getDrawable.
		try
		{
			is = res.openRawResource(
					res.getIdentifier(name,
									  "drawable",
									  Application.getAppContext().getPackageName()));
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.e(TAG, "Exception occured when trying to get drawable resources: " + name, nfe);
			return null;
		}
		Bitmap myBitmap = BitmapFactory.decodeStream(is, null, opt);
		return new BitmapDrawable(myBitmap);
	}
	
	/**
	 * Scales to exactly newW x newH without keeping the aspect ratio. A 200x100 source with
	 * 100x100 gives factors 0.5 and 1.0. The source bitmap is left unchanged.
	 */
	public static Bitmap buildSpecialSizeBitmap(Bitmap my_bitmap, float newW, float newH) {

		int orignW = my_bitmap.getWidth();
		int orignH = my_bitmap.getHeight();
		float scaleWidth = newW / orignW;
		float scaleHeight = newH / orignH;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The last argument turns on filtering for smoother scaling.
		return Bitmap.createBitmap(my_bitmap, 0, 0, orignW, orignH,
				matrix, true);
	}
	
	public static Bitmap getAssetsBitmap(String filepath , Context c){
		Bitmap myBitmap = null;
		AssetManager assetManager = c.getAssets();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = false;
		InputStream istr = null;
		try {
			istr = assetManager.open(filepath);
		} catch (IOException e) {
			// On IOException only the path is logged, at info level, and null is returned.
			Log.i(TAG, filepath);
			return myBitmap;
		}
		myBitmap = BitmapFactory.decodeStream(istr, null, opt);
		return myBitmap;
	}

}
