/*
 * Waits a fixed number of milliseconds on the background thread, then runs the subclass's
 * postExcute on the UI thread through onPostExecute.
 */
package prilador.client.gaming.moonga.android.duel;

import android.os.AsyncTask;

import prilador.client.android.util.Log;

public abstract class DelayAsyncTask extends AsyncTask<Void, Void, Void>
{

	private long delayMillies = 0;
	
	public DelayAsyncTask(long delayMillis)
	{
		delayMillies = delayMillis;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			Thread.sleep(delayMillies);
		}
		catch (InterruptedException exception)
		{
			// An interrupt only cuts the wait short and is logged; postExcute still runs
			// afterwards.
			Log.i("DelayTask","Exception during delay");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		postExcute();
	}
	

	/**
	 * Executed after done with delay
	 */
	protected abstract void postExcute();

}
