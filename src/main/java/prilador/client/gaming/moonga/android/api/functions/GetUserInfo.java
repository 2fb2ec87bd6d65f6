package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

/**
 * The API function
 * "Get User Info" Api function
 * Get server data specific to the user
 */
public class GetUserInfo extends MoongaFunction {
	private static final String FUNCTION = "account.getuserinfo.php";
	
	private static final String TAG = "GetUserInfo";
	
	private static final String INFO = "INFO";
	private static final String COPPERCOINS = "COPPERCOINS";
	private static final String GRADE = "GRADE";
	private static final String XP_NEXT_GRADE = "XP NEXT GRADE";
	private static final String ELO = "ELO";
	private static final String TOURNAMENT = "TOURNAMENT";
	
	private static final String EMAIL = "EMAIL";
	
	public GetUserInfo() {
		super(FUNCTION, TAG);
	}

	/** @see MoongaFunction#execute(MoongaFunctionResult) */
	@Override
	public void execute(final MoongaFunctionResult delegate) {		
		// Any exception here is only logged. This method does not report it to the delegate
		// itself.
		try {
			HttpGet get = new HttpGet(getUrl());

			execute(get, delegate);
		
		} catch (Exception e) {
			Log.e(TAG, "Exception during get user info execution", e);
		}
	}

	/**
	 * "Get User Info" Api function
	 * 
	 * Parses the INFO informations, storing username, silver coins 
	 * and player xp in the player object
	 * 
	 * Parses the COPPERCOINS informations, storing copper coins 
	 * in the player object
	 * 
	 * Parses the GRADE, XP NEXT GRADE and ELO informations storing grade name,
	 * xp to next grade, xp of current grade, elo points and elo rank in the player object
	 * 
	 * Parses the TOURNAMENT informations storing tournament time left,
	 * tournament end and tournament points
	 */
	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		
		// Parsing general user info
		if (response.has(INFO)) {
			// Setting user name
			PlayBox.getInstance().getPlayer().setLogin(response.getNextParameter(INFO));
							
			// Skipping the three following fields
			for (int i = 0; i < 3; i++) {
				// getNextParameter reads the INFO values in order, so these three reads move past
				// the values that come before silver coins. Removing or reordering them would
				// store the wrong values as silver coins and xp.
				response.getNextParameter(INFO);
			}
			
			// Setting silver coins
			try {
				// A value that is not an integer is logged and stored as 0. Only
				// NumberFormatException is caught here.
				PlayBox.getInstance().getPlayer().setSilverCoins(Integer.parseInt(response.getNextParameter(INFO)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: silver coins");
				PlayBox.getInstance().getPlayer().setSilverCoins(0);
			}			
			
			// Setting player xp
			try {
				PlayBox.getInstance().getPlayer().setPlayerXp(Integer.parseInt(response.getNextParameter(INFO)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: player xp");
				PlayBox.getInstance().getPlayer().setPlayerXp(0);
			}			
		}
		
		// Parsing copper coins
		if (response.has(COPPERCOINS)) {
			try {
				PlayBox.getInstance().getPlayer().setCopperCoins(Integer.parseInt(response.getNextParameter(COPPERCOINS)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: copper coins");
				PlayBox.getInstance().getPlayer().setCopperCoins(0);
			}
		}
		
		// Parsing grade info
		if (response.has(GRADE)) {
			PlayBox.getInstance().getPlayer().setGradeName(response.getNextParameter(GRADE));

		}
		
		if (response.has(XP_NEXT_GRADE)) {
			try {
				// XP NEXT GRADE holds two values in order: xp to the next grade, then xp of the
				// current grade. Swapping these reads would swap the stored fields.
				PlayBox.getInstance().getPlayer().setXpNextGrade(Integer.parseInt(response.getNextParameter(XP_NEXT_GRADE)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: xp next grade");
				PlayBox.getInstance().getPlayer().setXpNextGrade(0);
			}
			
			try {
				PlayBox.getInstance().getPlayer().setXpCurrentGrade(Integer.parseInt(response.getNextParameter(XP_NEXT_GRADE)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: xp current grade");
				PlayBox.getInstance().getPlayer().setXpCurrentGrade(0);
			}
		}
		
		// Parsing elo info
		if (response.has(ELO)) {
			try {
				// ELO holds the points first and the rank second. Each value falls back to 0 on
				// its own.
				PlayBox.getInstance().getPlayer().setEloPoints(Integer.parseInt(response.getNextParameter(ELO)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: elo points");
				PlayBox.getInstance().getPlayer().setEloPoints(0);
			}
			
			try {
				PlayBox.getInstance().getPlayer().setEloRank(Integer.parseInt(response.getNextParameter(ELO)));
			} catch (NumberFormatException e) {
				Log.e(TAG, "User info parsing exception: elo rank");
				PlayBox.getInstance().getPlayer().setEloRank(0);
			}
		}
		
		if (response.has(TOURNAMENT)) {
			// The three TOURNAMENT values are read in this order and stored as strings, without
			// parsing.
			PlayBox.getInstance().getPlayer().setTournamentLeftTime(response.getNextParameter(TOURNAMENT));
			
			PlayBox.getInstance().getPlayer().setTournamentEndTime(response.getNextParameter(TOURNAMENT));
			
			PlayBox.getInstance().getPlayer().setTournamentPoints(response.getNextParameter(TOURNAMENT));
		}
		// SUCCESS is returned even when no section is present or some values fell back to 0.
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetUserInfo.parseResponse");
	}
}
