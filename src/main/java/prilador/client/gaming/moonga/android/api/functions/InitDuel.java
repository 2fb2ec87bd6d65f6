/*
 * Asks the server to start a duel with a plain GET and loads the reply into the shared PlayBox
 * singleton. execute builds the request and passes it, with the caller's delegate, to the
 * inherited execute. parseResponse then turns the reply into a status.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

/**
 * The API function
 * "Init duel" Api function
 */
public class InitDuel extends MoongaFunction {
	private static final String FUNCTION = "dl.iniduel.php";
	private static final String TAG = "InitDuel";
	
	public InitDuel() {
		super(FUNCTION, TAG);
	}

	/** @see MoongaFunction#execute(MoongaFunctionResult) */
	@Override
	public void execute(final MoongaFunctionResult delegate) {
		try {
			HttpGet get = new HttpGet(getUrl());

			execute(get, delegate);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception during init duel execution", e);
		}
	}

	/**
	 * "Init duel" Api function
	 * 
	 * Parse standard PlayBox data
	 */
	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		// Any exception while parsing the PlayBox data is caught and returned as an EXCEPTION
		// status, so the caller gets a status instead of a thrown error.
		try {
			PlayBox.getInstance().parsePlayBox(response);
		} catch (Exception e) {
			Log.e(TAG, "InitDuel.parseResponse: exception during playbox parsing", e);
			return new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "InitDuel.parseResponse");
		}
		
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "InitDuel.parseResponse");
	}
}
