package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaAPILogged;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

/**
 * The API function
 * "Log me" Api function
 * Login with the stored credentials or the device UDID
 */
public class Login extends MoongaFunction {
	private static final String FUNCTION = "loginmng.tran.login.php?";
	private static final String TAG = "Login";

	private static final String OK_INIT = "OK_INIT";
	private static final String OK_LAZY_UDID = "OK_LAZY_UDID";
	private static final String USER_ID = "USER_ID";
	private static final String LANGUAGE = "LANGUAGE";
	private static final String SERVER_REFRESH = "SERVER_REFRESH";
	
	private static final String WAITING_DL = "WAITING DL";
	private static final String NEW_USER_PROMPT = "NEW_USER_PROMPT";
	private static final String TOKEN_SECRET = "tokenSecret";
	private static final String ACCESS_TOKEN = "accessToken";
	
	private static final String PSEUDO = "pseudo";
	private static final String MDP = "mdp";
	private static final String UDID = "UDID";
	private static final String IDSET = "idSet";
	private static final String CLIENT = "client";
	
	private static final String LANGUAGE_PARAMETER_NAME = "language";
	private static final String VERIFY_UDID = "verifUDID";
	
	private static final String SHOP_URL = "SHOP URL";
	
	private static final String COUNTRY = "country";
	private static final String CRYPTO = "crypto";
	private static final String LOGIN = "LOGIN";

	private static final String SET_ID = "SET ID";
	private static final String NO_DUELS = "NO DUELS";

	private static final String KO_NOT_GENUINE_REQUEST = "KO_NOT_GENUINE_REQUEST";

	private static final String KO_LOGIN = "KO_LOGIN";

	// Android context
	private Context context = null;

	/**
	 * Default constructor
	 * Initializes the Api function parent, see MoongaFunction
	 */
	public Login(Context context) {
		super(FUNCTION, TAG);
		
		// The context is kept because execute needs it to get the UDID and the crypto value.
		this.context = context;
	}

	/** @see MoongaFunction#execute(MoongaFunctionResult) */
	@Override
	public void execute(final MoongaFunctionResult delegate) {
		try {
			HttpPost post = new HttpPost(getUrl());

			// Converting parameters to post request format
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			// Retrieving the username and password for autoLoggin
			String password = "";
			String username = "";
			
			// The stored credentials are sent only when both login and password are non-empty.
			// Otherwise both go out empty, never just one of them. A null login or password throws
			// here, and the exception is only logged.
			if (!PlayBox.getInstance().getPlayer().getPassword().equals("") && !PlayBox.getInstance().getPlayer().getLogin().equals("")) {
				username = PlayBox.getInstance().getPlayer().getLogin();
				password = PlayBox.getInstance().getPlayer().getPassword();
			}
			
			// Sending the stored login/password, empty when not both set
			list.add(new BasicNameValuePair(PSEUDO, username));
			list.add(new BasicNameValuePair(MDP, password));
			
			// The parameter order has no effect on the form encoding, but every value is sent on
			// each login, including the device UDID.
			list.add(new BasicNameValuePair(API, API_VERSION));
			list.add(new BasicNameValuePair(UDID, PlatformProvider.getInstance(context).getTierPlatform().getUdid(context)));
			list.add(new BasicNameValuePair(IDSET, "0"));
			list.add(new BasicNameValuePair(CLIENT, "DwarfDaemonSlayer"));
			list.add(new BasicNameValuePair(LANGUAGE_PARAMETER_NAME, PlayBox.getInstance().getPlayer().getLanguage()));
			list.add(new BasicNameValuePair(COUNTRY, PlayBox.getInstance().getPlayer().getCountry()));
			list.add(new BasicNameValuePair(CRYPTO, getCrypto(context)));
			
			// Only the password value is masked in the log. Every other parameter value is logged
			// as it is.
			for (NameValuePair valuePair : list) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = " + (MDP.equals(valuePair.getName()) ? "***" : valuePair.getValue()));
			}
			
			// Building request entity
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

			// The form entity is encoded as UTF-8, so the language and country values are sent in
			// that charset.
			execute(post, delegate);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception during login execution", e);
		}
	}
	
	
	/**
	 * "Log me" Api function
	 * 
	 * Gets the INIT / LAZY_UDID status; on success switches the API to the logged state.
	 * <p>
	 * Stores the login, the waiting duel and its opponent, the server refresh time,
	 * the user id, the language and the shop URL sent from the API server.
	 * <p>
	 * On failure, reports either a new user prompt or a missing session.
	 */
	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		MoongaStatus result;
		
		// Check if init / creation process succeeded
		if (response.has(OK_INIT) || response.has(OK_LAZY_UDID)) {
			// The failed flag is cleared before the state switches to logged, so both are updated
			// on the same successful response.
			MoongaAPI.getInstance().setIsLoginFailed(false);
			
			// Setting current state to logged
			MoongaAPI.getInstance().changeState(new MoongaAPILogged());
			
			// Creating success status
			result = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "Login.parseResponse");
			
			// Setting user login
			if (response.has(LOGIN)) {
				PlayBox.getInstance().getPlayer().setLogin(response.getNextParameter(LOGIN));				
			}
			
			if (response.has(WAITING_DL)) {
				// WAITING DL holds two values in order: the duel id first, then the opponent
				// login.
				PlayBox.getInstance().setDlci(response.getNextParameter(WAITING_DL));
				
				PlayBox.getInstance().newOpponent();
				// newOpponent must run before this line, so the login is set on the new opponent
				// object.
				PlayBox.getInstance().getOpponent().setLogin(response.getNextParameter(WAITING_DL));
				
				MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.ONLINE_PLAY);
				
				result.addParameter("login", WAITING_DL);
			}
			
			// Setting refresh time
			if (response.has(SERVER_REFRESH)) {
				// Unlike GetUserInfo's fields, a non-numeric refresh time is not caught here. It
				// leaves parseResponse with NumberFormatException after the state has already
				// changed to logged.
				PlayBox.getInstance().setRefreshTime(Integer.parseInt(response.getNextParameter(SERVER_REFRESH)));
			}
			
			// Setting user id
			if (response.has(USER_ID)) {
				PlayBox.getInstance().getPlayer().setUserId(response.getNextParameter(USER_ID));
			}
			
			// Setting language
			if (response.has(LANGUAGE)) {
				PlayBox.getInstance().getPlayer().setLanguage(response.getNextParameter(LANGUAGE));
			}
			
			if (response.has(SHOP_URL)) {
				PlayBox.getInstance().setShopUrl(response.getNextParameter(SHOP_URL));
			}
			
		} else {
			// Any response without OK_INIT or OK_LAZY_UDID counts as a failed login.
			// NEW_USER_PROMPT takes precedence, and otherwise the status is NO_SESSION.
			MoongaAPI.getInstance().setIsLoginFailed(true);
			// Init failed, new user launched
			if (response.has(NEW_USER_PROMPT)) {
				result = new MoongaStatus(MoongaStatus.StatusCode.NEW_USER_PROMPT, "Login failed");
				
			} else {
				result = new MoongaStatus(MoongaStatus.StatusCode.NO_SESSION, "Login failed");
			}						
		}
		
		return result;
	}
}
