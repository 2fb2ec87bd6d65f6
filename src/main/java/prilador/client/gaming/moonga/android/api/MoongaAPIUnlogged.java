/*
 * Handles the API before sign-in. login and remoteRegister run their function objects, and
 * testLogin fails at once with NO_SESSION. Every other call falls through to the empty bodies of
 * MoongaAPIState.
 */
package prilador.client.gaming.moonga.android.api;

import android.content.Context;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.functions.Login;
import prilador.client.gaming.moonga.android.api.functions.RemoteRegistration;

public class MoongaAPIUnlogged extends MoongaAPIState {

	public MoongaAPIUnlogged() {
		// Intentionally left blank
	}

	/**
	* FUNCTIONS
	*/
	public void login(Context context, MoongaFunctionResult result) {
		// After an earlier failed login, nothing is sent and the callback gets KO at once; result
		// must therefore not be null.
		if (!MoongaAPI.getInstance().isLoginFailed()) {
			Login loginFunction = new Login(context);
			loginFunction.execute(result);
		} else {
			result.functionFailed(new MoongaStatus(MoongaStatus.StatusCode.KO, "No session"));
		}
	}

	@Override
	public void remoteRegister(Context context, MoongaFunctionResult result) {
		RemoteRegistration remoteRegistrationFunction = new RemoteRegistration(context);
		remoteRegistrationFunction.execute(result);
	}

	@Override
	public boolean isLogged() {
		return false;
	}
	
	@Override
	public void testLogin(MoongaFunctionResult result) {
		// Unlike login, a null callback is tolerated here.
		if (result != null) {
			result.functionFailed(new MoongaStatus(MoongaStatus.StatusCode.NO_SESSION, "MoongaAPIUnlogged.isLogged"));
		}
	}
}
