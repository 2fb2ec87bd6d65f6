/*
 * Background loop that, until cancelled, calls playDuel whenever no call is pending, marks one
 * pending, then sleeps the play box's refresh time in seconds; finishedCall clears the mark so the
 * next pass calls again.
 */
package prilador.client.gaming.moonga.android.api;

import android.os.AsyncTask;

import prilador.client.android.util.Log;

public class GameTask extends AsyncTask<Void, Void, Void> {
	public static final String TAG = "GameTask";

	private static Boolean isCalling = false;

	public static void finishedCall(){
		synchronized (GameTask.class) {
			isCalling = false;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (!isCancelled()) {
			synchronized (GameTask.class) {
				// call playDuel
				if (!isCalling) {
					MoongaAPI.getInstance().playDuel();
					isCalling = true;
				}
			}
			try {
				Thread.sleep(PlayBox.getInstance().getRefreshTime() * 1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Exception during sleep", e);
			}
		}
		return null;
	}
}
