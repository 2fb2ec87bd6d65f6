/*
 * Asks the server to reset a player's password through a GET to a path that ends with the player's
 * encoded pseudo, then maps the reply to a status. Only an EMAIL SENT reply gives SUCCESS; MEMBER
 * NOT FOUND and any other reply give NO_MEMEBER.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.net.Uri;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class ResetPassword extends MoongaFunction {

	private static final String TAG = "ResetPassword";
	
	private static final String FUNCTION = "cp/apiPlayers/resetPassword/";
	private static final String EMAIL_SENT = "EMAIL SENT";
	private static final String MEMBER_NOT_FOUND = "MEMBER NOT FOUND";

	public ResetPassword (String pseudo) {
		// The pseudo is appended, encoded, as the last path segment, e.g. "abc" gives
		// "cp/apiPlayers/resetPassword/abc".
		super(FUNCTION + Uri.encode(pseudo), TAG);
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionResult) {
		try {
			// No body or query is added, because the pseudo already sits in the path built by the
			// constructor.
			HttpGet request = new HttpGet(getUrl());
			execute(request, moongaFunctionResult);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception during resetting password", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {
		MoongaStatus status;
		
		// MEMBER NOT FOUND is checked first, so a reply that holds both markers maps to
		// NO_MEMEBER.
		if (result.has(MEMBER_NOT_FOUND)) {
			status = new MoongaStatus(StatusCode.NO_MEMEBER, "ResetPassword.parseResponse");
		} else if (result.has(EMAIL_SENT)) {
			status = new MoongaStatus (StatusCode.SUCCESS, "ResetPassword.parseResponse");
		} else {
			// Unrecognised replies are reported the same way as an unknown member.
			status = new MoongaStatus(StatusCode.NO_MEMEBER, "ResetPassword.parseResponse");
		}
		
		return status;
	}

}
