/*
 * Sends a player's profile to the server as a form POST and turns the reply into a MoongaStatus.
 * Each instance does one of two jobs, fixed by its constructor: the no-argument form turns a lazy
 * account into a registered one, and the other form updates a registered profile and also sends
 * the old password. execute reads the login, password, email and newsletter choice from the
 * current PlayBox player, so that player must be filled in first. On a successful register or
 * update, parseResponse switches MoongaAPI to a new unlogged state.
 */
package prilador.client.gaming.moonga.android.api.functions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaAPIUnlogged;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

/**
 * REST API to convert a lazy user to a register user in Moonga Platform,
 * or to update the profile of a registered user.
 */
public class Profile extends MoongaFunction {
	private static final String FUNCTION = "api.profile.php";
	private static final String TAG = "LazyRegister";
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	private static final String PSEUDO = "pseudo";
	private static final String NEWSLETTER_SUBSCRIBE = "newsletter_subscribe";
	private static final String ACTION = "action";
	private static final String ACTION_REGISTER = "lazytoregister";
	private static final String ACTION_UPDATE = "update";
	private static final String OLD_PASSWORD = "old_password";

	private static final String RESPONSE_NICKNAME = "NICKNAME";
	private static final String RESPONSE_PASSWORD = "PASSWORD";

	private static final String LAZYTOREGISTER = "LAZYTOREGISTER";
	private static final String REGISTRATION_DONE = "REGISTRATION DONE";
	private static final String ALREADY_REGISTERED = "ALREADY REGISTERED";
	private static final String UPDATE_PROFILE ="UPDATE PROFILE";
	
	/**
	 * Holds either ACTION_REGISTER or ACTION_UPDATE, set once by the constructor. It is sent as
	 * the action field and also picks the branch taken in execute.
	 */
	private String action = "";
	/**
	 * Sent only for updates; it stays empty for registration.
	 */
	private String oldPassword = "";

	public Profile() {
		super(FUNCTION, TAG);
		action = ACTION_REGISTER;
	}
	
	public Profile(String oldPassword) {
		super(FUNCTION, TAG);
		action = ACTION_UPDATE;
		this.oldPassword = oldPassword;
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionResult) {
		try {
			HttpPost request = new HttpPost(getUrl());
			// getting the customer's data for this api request
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(ACTION, action));
			// Reference comparison holds here because action is only ever assigned one of the two
			// constants, so the else branch is exactly the registration case. Update requests
			// carry old_password, while registration requests carry pseudo and the newsletter flag
			// instead.
			if(action != ACTION_REGISTER){
				params.add(new BasicNameValuePair(OLD_PASSWORD, oldPassword));
			
			} else {
				params.add(new BasicNameValuePair(PSEUDO,
						PlayBox.getInstance().getPlayer().getLogin()));
				// The flag is sent as text: "1" when the player is subscribed and "0" otherwise.
				params.add(new BasicNameValuePair(NEWSLETTER_SUBSCRIBE,
						""
								+ (PlayBox.getInstance().getPlayer()
										.isSubscribedToNewsLetter() ? 1 : 0)));
			}
			// Both actions end with password and email, so a register request carries action,
			// pseudo, newsletter_subscribe, password and email in that order.
			params.add(new BasicNameValuePair(PASSWORD, PlayBox.getInstance()
					.getPlayer().getPassword()));
			params.add(new BasicNameValuePair(EMAIL, PlayBox.getInstance()
					.getPlayer().getEmail()));

			for (NameValuePair valuePair : params) {
				// passwords are masked in the log
				String value = PASSWORD.equals(valuePair.getName())
						|| OLD_PASSWORD.equals(valuePair.getName()) ? "***"
						: valuePair.getValue();
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = "
						+ value);
			}

			request.setEntity(new UrlEncodedFormEntity(params));
			
			execute(request, moongaFunctionResult);
			
		} catch (Exception e) {
			// Any failure while building or sending is only logged, and moongaFunctionResult is
			// not passed on from this path.
			Log.e(TAG, "Exception during lazyRegister execution", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {
		// Stays null when the reply contains neither LAZYTOREGISTER nor UPDATE PROFILE.
		MoongaStatus status = null;

		if (result.has(LAZYTOREGISTER)) {
			if (result.has(REGISTRATION_DONE)) {
					status = new MoongaStatus(StatusCode.SUCCESS,
							"LazyToRegister.parseResponse");

					MoongaAPI.getInstance().changeState(new MoongaAPIUnlogged());
					
			} else if (result.has(ALREADY_REGISTERED)) {
					// Shares KO_LAZY_REGISTRATION with the validation failures below; the
					// register=yes parameter is what sets this case apart.
					status = new MoongaStatus(StatusCode.KO_LAZY_REGISTRATION,
							"LazyToRegister.parseResponse");

					status.addParameter("register", "yes");
					 
							
			} else {/* REGISTRATION VALIDATIONS */
				// Any other registration reply is treated as a failed validation. The server's
				// password and nickname messages are copied only when they are present.
				status = new MoongaStatus(StatusCode.KO_LAZY_REGISTRATION,
						"LazyToRegister.parseResponse");
				
				String password = result.getNextParameter(RESPONSE_PASSWORD);
				String nickname = result.getNextParameter(RESPONSE_NICKNAME);
				
				if (password!=null) {
					status.addParameter("password", password);
				}

				if (nickname!=null) {
					status.addParameter("nickname", nickname);
				} 
						
			}

		} else if (result.has(UPDATE_PROFILE)) {
			if (result.has("UPDATE DONE")) {
				status = new MoongaStatus(StatusCode.SUCCESS, 
						"UpdateProfile.parseResponse");
				
				// new_password takes the value the server sends after its PASSWORD marker.
				String newPassword = result.getNextParameter("PASSWORD");
				status.addParameter("new_password", newPassword);
				
				
				// Makes the same state change as a successful registration.
				MoongaAPI.getInstance().changeState(new MoongaAPIUnlogged());
				
			} else {
				status = new MoongaStatus(StatusCode.KO_UPDATE_PROFILE, 
						"UpdateProfile.parseResponse");
			}
		}

		return status;
	}

}
