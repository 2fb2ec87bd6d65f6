/*
 * Drives login as a chain of asynchronous API calls, each callback starting the next step and
 * advancing a shared progress box: log in, check for updated card data, fetch user info, fetch the
 * card list if it is not marked as stored, then the deck, and afterwards upload card data or offer
 * a waiting duel. A class-wide flag lets only one chain run at a time; a second login call while
 * it is held does nothing, and each callback that ends the chain clears it. If the session is
 * already marked logged in, only a session test runs, and a missing session restarts the full
 * login. Preference flags that skip the card-list download and card upload are cleared when the
 * app version changes.
 */
package prilador.client.gaming.moonga.android.api;

import prilador.client.android.application.Application;
import prilador.client.android.flurry.FlurryManager;
import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Log;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.functions.APIUpdate;
import prilador.client.gaming.moonga.android.api.functions.MoongaResponse;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class LoginProcess {
	/**
	 * Keys read from the update response: the card image URL, the card-list timestamp and URL, and
	 * ids of cards whose cached images are deleted.
	 */
	private static final String CARD_URL = "CARDS URL";
	private static final String CARD_PLIST = "CARDS PLIST";
	private static final String CARD = "CARD";
	private static final String TAG = "LoginProcess";
	/**
	 * Shared by all instances and guarded by the class lock; true while a login chain runs.
	 */
	private static Boolean logingProcessLock = false;

	private MenuActivity context = null;
	/**
	 * Set when the login reply carries "WAITING DL"; read after the deck or upload step to decide
	 * whether to offer the waiting duel.
	 */
	private boolean isWaitingDL = false; 

	/**
	 * Session test used when already logged in; success ends the login without further calls.
	 */
	private MoongaFunctionResult testLoginResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus status) {
			unLockLoginProcess();
		}

		@Override
		public void functionFailed(MoongaStatus status) {
			// If the login test reports that we do not have a session, we try to retrieve a session.
			// Any other failure ends this login, so that a later one can run.
			if (status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION) {
				connectingToMoonga();
				MoongaAPI.getInstance().login(context, loginResult);
			} else {
				unLockLoginProcess();
			}
		}
	};

	/**
	 * After the update check, applies its response and requests user info at 40%; failure ends the
	 * login.
	 */
	private MoongaFunctionResult apiUpdateResult = new MoongaFunctionResult() {

		@Override
		public void functionSucceeded(MoongaStatus status) {
			ProgressBox.updateProgress(40, 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.get_user_information));
			// apiUpdate reads this response directly, so it must be present under
			// "moongaResponse".
			MoongaResponse moongaResponse = (MoongaResponse) status.getParameter("moongaResponse");
			apiUpdate(moongaResponse);

			MoongaAPI.getInstance().getUserInfo(getUserInfoResult);

		}

		@Override
		public void functionFailed(MoongaStatus status) {
			unLockLoginProcess();
			ProgressBox.close();
		}
	};

	/**
	 * Stores the login and password in preferences, notes a waiting duel, and starts the update
	 * check at 20% with the stored card-list timestamp.
	 */
	private MoongaFunctionResult loginResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus status) {
			// Analytic process
			if (PlayBox.getInstance().getPlayer().isRegistered()) {
				FlurryManager.getInstance().userLogin(PlayBox.getInstance().getPlayer().getLogin());
			} else {
				FlurryManager.getInstance().userLogin();
			}

			Preferences.saveStringValue(context, "Moonga", "pseudo", PlayBox.getInstance().getPlayer().getLogin());
			Preferences.saveStringValue(context, "Moonga", "pass", PlayBox.getInstance().getPlayer().getPassword());
			String timeStamp = Preferences.getStringValue(context, "Moonga", "currentPlistTimestamp");
			if (status.getParameter("login") != null && status.getParameter("login").equals("WAITING DL")) {
				isWaitingDL = true;
			}
			// An empty stored timestamp, as on first run, is sent as "0".
			if (timeStamp.equals("")) {
				timeStamp = "0";
			}
			ProgressBox.updateProgress(20, 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.api_update));
			APIUpdate apiUpdate = new APIUpdate(timeStamp);
			apiUpdate.execute(apiUpdateResult);

		}

		@Override
		public void functionFailed(MoongaStatus status) {
			// Retry the login when the failure carries an AUX parameter
			if (status.getParameter("AUX") != null) {
				MoongaAPI.getInstance().setIsLoginFailed(false);
				MoongaAPI.getInstance().login(context, loginResult);
			} else if (status.getStatusCode() == MoongaStatus.StatusCode.NEW_USER_PROMPT) {
				// The server asks for a new user, so register one.
				MoongaAPI.getInstance().remoteRegister(context, remoteRegistrationResult);
			} else {
				// Any other failure ends the login, reports it, and replaces the player with a new
				// one.
				unLockLoginProcess();
				ProgressBox.close();
				DialogBox.show(context, "Moonga", 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.login_failed), 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.ok), null, null);
				PlayBox.getInstance().newPlayer();
			}
		}
	};

	/**
	 * Saves the email, then fetches the card list at 70% if it is not marked as stored, or goes
	 * straight to the deck at 80%; both paths end in deckResult.
	 */
	private MoongaFunctionResult getUserInfoResult = new MoongaFunctionResult() {

		@Override
		public void functionSucceeded(MoongaStatus status) {
			Preferences.saveStringValue(context, "Moonga", "email", PlayBox.getInstance().getPlayer().getEmail());
			if (!Preferences.getBooleanValue(context, "Moonga", "GetPlist")) {
				ProgressBox.updateProgress(70, 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.download_card_detail));
				MoongaAPI.getInstance().getPlist(context, getPlistResult);
			} else {
				MoongaAPI.getInstance().deck(context, deckResult);
				ProgressBox.updateProgress(80, 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.get_play_deck));
			}
		}

		@Override
		public void functionFailed(MoongaStatus status) {

			unLockLoginProcess();
			ProgressBox.close();
		}
	};

	/**
	 * Final step: fills the progress to 100, releases the lock and closes the box before any
	 * follow-up. Card data is uploaded until the UploadCards flag is set; otherwise a waiting duel
	 * is offered when the login flagged one and getDlci is non-empty.
	 */
	private MoongaFunctionResult deckResult = new MoongaFunctionResult() {

		@Override
		public void functionSucceeded(MoongaStatus status) {
			ProgressBox.updateProgress(100, 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.finished));
			unLockLoginProcess();
			ProgressBox.close();

			if (!Preferences.getBooleanValue(context, "Moonga", "UploadCards")) {
				uploadCards();
			} else {
				if (isWaitingDL && !PlayBox.getInstance().getDlci().equals("")) {
					waitingDL();
				}
			}
		}

		@Override
		public void functionFailed(MoongaStatus status) {

			unLockLoginProcess();
			ProgressBox.close();
		}
	};

	/**
	 * Marks the card list as stored and continues to the deck.
	 */
	private MoongaFunctionResult getPlistResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus status) {
			ProgressBox.updateProgress(80, 	
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.get_play_deck));
			Preferences.saveBooleanValue(context, "Moonga", "GetPlist", true);
			// The deck's reply ends the login and closes the progress box.
			MoongaAPI.getInstance().deck(context, deckResult);
		}

		@Override
		public void functionFailed(MoongaStatus status) {
			// The card list is fetched again at the next login.
			Preferences.saveBooleanValue(context, "Moonga", "GetPlist", false);
			unLockLoginProcess();
			ProgressBox.close();
		}
	};

	/**
	 * Both outcomes go back to login; only success clears the failed flag first.
	 */
	private MoongaFunctionResult remoteRegistrationResult = new MoongaFunctionResult() {

		@Override
		public void functionSucceeded(MoongaStatus status) {
			MoongaAPI.getInstance().setIsLoginFailed(false);
			MoongaAPI.getInstance().login(context, loginResult);
		}

		@Override
		public void functionFailed(MoongaStatus status) {
			MoongaAPI.getInstance().login(context, loginResult);
		}
	};

	/**
	 * Uses the API's current activity rather than the stored context as the box's owner.
	 */
	public void connectingToMoonga(){
		ProgressBox.show(MoongaAPI.getInstance().getCurrentActivity(), R.layout.progress_long, "Moonga", 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.connecting), false);
	}

	/**
	 * Clears the card-list and upload flags so both steps run again after an update, and records
	 * the new version code.
	 */
	public void updateApplication(){
		Preferences.saveBooleanValue(context, "Moonga", "GetPlist", false);
		Preferences.saveBooleanValue(context, "Moonga", "UploadCards", false);
		Application.saveVersionCode("Moonga", "VERSION_CODE");
		Log.i("Moonga", "Version code = " + Preferences.getIntValue(context, "Moonga", "VERSION_CODE"));
	}

	/**
	 * Stores the activity for all callbacks. When another login holds the lock, returns at once. A
	 * session already marked logged in is only tested; otherwise open dialogs are closed, the game
	 * is reset, and a fresh login starts with the box at 5%.
	 */
	public void login(MenuActivity context){
		this.context = context;

		if (Application.isUpdated("Moonga", "VERSION_CODE")) {
			updateApplication();
		}
		if (lockLoginProcess()) {
			if (MoongaAPI.getInstance().getCurrentState().isLogged()) {
				MoongaAPI.getInstance().testLogin(testLoginResult);
			} else {
				//kill all dialog box before login
				DialogBox.close();

				PlayBox.getInstance().resetGame();

				connectingToMoonga();
				MoongaAPI.getInstance().login(context, loginResult);
				ProgressBox.updateProgress(5, 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.start_user_login));
			}
		}
	}

	/**
	 * Test-and-set under the class lock: returns true only for the caller that turned the flag on,
	 * and false while a login already holds it.
	 */
	public static boolean lockLoginProcess(){
		synchronized (LoginProcess.class) {
			if (logingProcessLock) {
				return false;
			}
			logingProcessLock = true;
			return logingProcessLock;
		}
	}

	public static void unLockLoginProcess(){
		synchronized (LoginProcess.class) {
			logingProcessLock = false;
		}
	}

	/**
	 * Runs UploadCardsTask behind a progress box. Each update carries percent, done and total, so
	 * (50, 3, 6) shows the upload text followed by "(3/6)". On completion the UploadCards flag is
	 * set whatever the result, and a waiting duel may be offered.
	 */
	private void uploadCards()
	{
		UploadCardsTask.RefreshUI refreshComponent = new UploadCardsTask.RefreshUI(){

			@Override
			public void onUpdateProgress(Integer... values) {
				ProgressBox.updateProgress(values[0], 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.upload_game_data) + "(" + values[1] + "/" + values[2] + ")");
			}

			@Override
			public void onPostExcute(boolean result) {
				ProgressBox.close();
				Preferences.saveBooleanValue(context, "Moonga", "UploadCards", true);
				if(isWaitingDL && !PlayBox.getInstance().getDlci().equals("")){
					waitingDL();
				}
			}

		};
		UploadCardsTask upload = new UploadCardsTask(context, refreshComponent);
		upload.execute();

		ProgressBox.show(context, R.layout.progress_long,"Moonga", 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.upload_game_data), false);

	}

	/**
	 * Stores the card image URL, reads the card-list timestamp and URL as two successive
	 * CARD_PLIST values, and deletes cached large and small images for each CARD id. Timestamp and
	 * URL are saved whether or not the response carried them.
	 */
	private void apiUpdate(final MoongaResponse moongaResponse){
		String currentTimeStamp = Preferences.getStringValue(context, "Moonga", "currentPlistTimestamp");
		String timeStamp =  null;
		String plistURL =  null;

		if (moongaResponse.has(CARD_URL)){
			String imageURL = moongaResponse.getNextParameter(CARD_URL);
			Preferences.saveStringValue(Application.getAppContext(), "Moonga", "cardImageURL", imageURL);
		}

		if (moongaResponse.has(CARD_PLIST)){
			timeStamp = moongaResponse.getNextParameter(CARD_PLIST);
			plistURL = moongaResponse.getNextParameter(CARD_PLIST);
		}
		// A new card list is fetched only when a timestamp is already stored and the received one
		// is larger, e.g. stored "100" and received "120"; both must parse as integers, or
		// parseInt throws.
		if (timeStamp != null && !currentTimeStamp.equals("")){
			if (Integer.parseInt(timeStamp) > Integer.parseInt(currentTimeStamp)){
				//get plist
				Preferences.saveBooleanValue(context, "Moonga", "GetPlist", true);
				MoongaAPI.getInstance().getPlist(context, getPlistResult);
			}
		}

		if(moongaResponse.has(CARD)){
			String cardID;
			// Reads until getNextParameter returns null, so each CARD value is handled once.
			while((cardID = moongaResponse.getNextParameter(CARD)) != null){
				// Delete the cached images of this card.
				CardManager.deleteLargeImageFile(cardID);
				CardManager.deleteSmallImageFile(cardID);
			}
		}
		Preferences.saveStringValue(context, "Moonga", "currentPlistTimestamp", timeStamp);
		Preferences.saveStringValue(context, "Moonga", "plistURL", plistURL);
	}


	/**
	 * Asks whether to play the duel the named opponent is waiting in; one choice starts the game,
	 * the other concedes and then stops it.
	 */
	private void waitingDL(){
		DialogBox.DialogBoxInterface listener = new DialogBox.DialogBoxInterface() {

			@Override
			public void onRightClick() {
				PlayBox.getInstance().startGame();

			}

			@Override
			public void onLeftClick() {
				MoongaAPI.getInstance().concedeGame();
				// No duel follows this one to end the online game, so it ends here.
				MoongaAPI.getInstance().stopGame();

			}
		};
		DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.moonga_duel), 
				(AndroidResources.getString(Application.getAppContext().getResources(), R.string.the_player) )
				+" '"+PlayBox.getInstance().getOpponent().getLogin()+"' "+
				(AndroidResources.getString(Application.getAppContext().getResources(), R.string.is_waiting_for_you_play_game)) , 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.no_concede), 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_continue), listener);
	}
}
