/*
 * Implements TierPlatform by reading the login name and password from the "Moonga" preferences and
 * building the user identifier from the device id. openProfile replaces the activity's content
 * with a new MoongaProfile view.
 */
package prilador.client.gaming.moonga.android.integration;

import android.content.Context;

import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Device;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaProfile;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class MoongaPlatform implements TierPlatform {

	public static final String MOONGA = "moonga";
	private final static String UDID_PREFIX = "-abbaabba5";

	@Override
	public String getUdid(Context context) {
		// When the debug property is set, a fixed suffix is appended to the device id, so debug
		// builds report an identifier distinct from the bare device id.
		if(ApplicationProperties.getInstance().getBooleanProperty("debug")) {
			return Device.getDeviceId(context)+UDID_PREFIX;
		}
		return Device.getDeviceId(context);
	}

	@Override
	public String getAccessToken() {
		return "";
	}

	@Override
	public String getLogin(Context context) {
		return Preferences.getStringValue(context, "Moonga", "pseudo");
	}

	@Override
	public void openProfile(MenuActivity activity, AbstractView parentScreen) {
		MoongaProfile moongaProfile = new MoongaProfile(activity, parentScreen);
		activity.setContentView(moongaProfile);
	}

	@Override
	public void login(Context context) {
	}

	@Override
	public String getPassword(Context context) {
		return Preferences.getStringValue(context, "Moonga", "pass");
	}

	@Override
	public void sendScore(int score, String field, MoongaFunctionResult callback) {
	}

	@Override
	public String getTokenSecret() {
		return "";
	}

}
