package prilador.client.gaming.moonga.android.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

import prilador.client.gaming.moonga.android.api.player.Card;

/*****************************************************************************************************************************
 * AsyncTask to copy the card images bundled in the assets into the application files
 ****************************************************************************************************************************/
public class UploadCardsTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "UploadCardsTask";
	Context context = null;
	RefreshUI refreshUI = null;

	public UploadCardsTask(Context newContext, RefreshUI newRefreshUI) {
		this.context = newContext;
		this.refreshUI = newRefreshUI;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		uploadCards();
		// The result is always null; onPostExecute ignores it.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The listener is always told true, whatever was copied.
		refreshUI.onPostExcute(true);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		refreshUI.onUpdateProgress(progress);
	}

	/**
	 * Read the card images from the application assets and store them as files
	 */
	private void uploadCards() {
		String[] languages = null;
		AssetManager assetManager = context.getAssets();
		try {
			// Each subfolder of "card" is a language, and the files inside it are that language's
			// card images.
			languages = assetManager.list("card"); // Iterate the languages
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContextWrapper cw = new ContextWrapper(context);
		
		for (int i = 0; i < languages.length; i++) {
			String backPath = "card/" + languages[i];
			String[] files = null;
			try {
				files = assetManager.list(backPath);			
			} catch (IOException e) {
				Log.e(TAG, "IOException during assetManager list");
			}
			
			// Files already present are skipped, so a rerun copies only missing images, and
			// progress is published only for files actually copied.
			for (int j = 0; j < files.length; j++) {	
				
				// Read and compose the right image name
				String newFileName = buildFileName(languages[i], files[j]);
				
				// Check if the file exists
				File file = cw.getFileStreamPath(newFileName);
				
				// If the file does not exist, upload it
				if (!file.exists()) {
					InputStream inStream = null;			
					try {
						inStream = assetManager.open(backPath + "/" + files[j]);
					} catch (IOException e) {
						Log.e(TAG, "IOException during assetManager open");
					}
					parse(inStream, newFileName, cw);
					// Percent through the current language with integer division, e.g. file 1 of 3
					// gives 33. progress[1] is the 1-based language index and progress[2] the
					// language count.
					Integer[] progress = new Integer[3];
					progress[0] = ((j + 1) * 100 / files.length);
					progress[1] = (i + 1);
					progress[2] = languages.length;
					// Each publish gets an array of its own, which the UI thread reads later.
					publishProgress(progress);					
				}
			}			
		}
	}
	
	/**
	 * Parse each image to file
	 * @param {@link InputStream} inStream
	 * @param {@link String} name
	 * @param {@link ContextWrapper} cw
	 */
	private void parse(InputStream inStream, String name, ContextWrapper cw) {
		
		// Read the input stream
		BufferedInputStream buffStream = new BufferedInputStream(inStream);
		// The initial capacity is 500 bytes and the buffer grows as needed. If a read fails, the
		// bytes read so far are still written.
		ByteArrayBuffer byteBuffer = new ByteArrayBuffer(500);
		try {
			int current = 0;
			while ((current = buffStream.read()) != -1) {
				byteBuffer.append((byte) current);
			}
			buffStream.close();
		} catch (IOException e) {
			Log.e(TAG, "Exception while trying to read file: ", e);
		}


		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			output.write(byteBuffer.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "Exception while trying to write file in file property: ", e);
		}		

		// Write the output stream on filesystem
		FileOutputStream f = null;
		
		try {
			// MODE_PRIVATE overwrites any existing file of that name.
			f = cw.openFileOutput(name, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			f.write(output.toByteArray());
			f.flush();
			f.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException during file writing");
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException during file writing");
		}
	}
	
	/**
	 * Return the image name depending on the language and fileName
	 * 
	 * @param {@link String} language
	 *        {@link String} fileName
	 * 
	 * @return {@link String} newName
	 */
	private String buildFileName(String language, String fileName) {
		// The name is SMALL.size, "_", the language, "_", the asset file name; for example
		// language "en" and file "12.png" give SMALL.size followed by "_en_12.png".
		StringBuilder newName = new StringBuilder();
		newName.append(Card.CardImageSize.SMALL.size);
		newName.append('_');
		newName.append(language);
		newName.append('_');
		newName.append(fileName);
		return newName.toString();
	}

	/**
	 * AsyncTask calls both methods on the UI thread: progress for each copied file, then
	 * completion once.
	 */
	interface RefreshUI {
		void onPostExcute(boolean result);
		void onUpdateProgress(Integer... values);
	}
}
