package prilador.client.gaming.moonga.android.integration;

import android.content.Context;

import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

/**
 * Provides some abstraction over external tier services so that app and Moonga shells are 
 * able to provide a specific behavior
 *
 */
public interface TierPlatform {

	/**
	 * Returns an identifier of a user, currently is the identifier of the device
	 * @param context
	 * @return
	 */
	public String getUdid(Context context);
	
	/**
	 * May be empty; MoongaPlatform returns "" for both token and secret.
	 */
	public String getAccessToken();
	
	public String getTokenSecret();
	
	/**
	 * Stored credentials. MoongaPlatform reads them from preferences.
	 */
	public String getLogin(Context context);
	
	public String getPassword(Context context);
	
	/**
	 * Implementations may ignore the call without ever invoking callback.
	 */
	public void sendScore(int score, String field, MoongaFunctionResult callback);

	/**
	 * Opens profile view
	 * @param activity
	 * @param parentScreen
	 */
	public void openProfile(MenuActivity activity, AbstractView parentScreen);
	
	/**
	 * When handling account, a login has to be done on the identifier belonging to the platform
	 * @param context
	 */
	public void login(Context context);
	
}
