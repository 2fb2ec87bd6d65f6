/*
 * Implements the game API for a signed-in session. Most calls build one function object from the
 * functions package and run it with the caller's result callback. Duel setup works differently.
 * initDuel and searchGame record the menu activity and the game mode, then reset PlayBox. They
 * send the server reply to the initGame callback, which starts either a local engine round
 * (training) or the GameTask (online play). The gameTask, context and searchGameResult fields are
 * shared across calls, so initGame acts on whichever mode and caller were set last.
 */
package prilador.client.gaming.moonga.android.api;

import android.content.Context;

import prilador.client.android.application.Application;
import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.functions.BuyBooster;
import prilador.client.gaming.moonga.android.api.functions.BuyCard;
import prilador.client.gaming.moonga.android.api.functions.ConcedeGame;
import prilador.client.gaming.moonga.android.api.functions.Deck;
import prilador.client.gaming.moonga.android.api.functions.EngineGame;
import prilador.client.gaming.moonga.android.api.functions.EngineResult;
import prilador.client.gaming.moonga.android.api.functions.GetCardImage;
import prilador.client.gaming.moonga.android.api.functions.GetCardOffers;
import prilador.client.gaming.moonga.android.api.functions.GetCollection;
import prilador.client.gaming.moonga.android.api.functions.GetOffers;
import prilador.client.gaming.moonga.android.api.functions.GetOnlineUsers;
import prilador.client.gaming.moonga.android.api.functions.GetPlayerTransactions;
import prilador.client.gaming.moonga.android.api.functions.GetPlist;
import prilador.client.gaming.moonga.android.api.functions.GetResultFile;
import prilador.client.gaming.moonga.android.api.functions.GetUserInfo;
import prilador.client.gaming.moonga.android.api.functions.InitDuel;
import prilador.client.gaming.moonga.android.api.functions.ModifyDeck;
import prilador.client.gaming.moonga.android.api.functions.PlayDuel;
import prilador.client.gaming.moonga.android.api.functions.Profile;
import prilador.client.gaming.moonga.android.api.functions.SearchGame;
import prilador.client.gaming.moonga.android.api.functions.SellCard;
import prilador.client.gaming.moonga.android.api.functions.WithdrawCard;
import prilador.client.gaming.moonga.android.api.player.Card;

/**
 * Returns true from isLogged and fills in the calls that MoongaAPIState leaves as empty bodies.
 */
public class MoongaAPILogged extends MoongaAPIState {
	/**
	 * The most recently started GameTask. startGameTask cancels it before replacing it, and the
	 * reference stays set after cancellation.
	 */
	private GameTask gameTask = null;
	/**
	 * The activity from the last initDuel or searchGame, null until one of them runs. The cast
	 * there means both must be given a MenuActivity, or a ClassCastException is thrown.
	 */
	private MenuActivity context = null;
	/**
	 * Set by searchGame and cleared by initDuel; initGame forwards its outcome here.
	 */
	private MoongaFunctionResult searchGameResult = null;

	public MoongaAPILogged() {
	}

	/**
	 * FUNCTIONS
	 */
	@Override
	public void deck(Context context, MoongaFunctionResult result) {
		// The context argument is not used; Deck runs with the result callback only.
		Deck deckFunction = new Deck();
		deckFunction.execute(result);
	}

	@Override
	public void getCollection(Context context, Card.CardType cardType, MoongaFunctionResult result) {
		GetCollection collectionFunction = new GetCollection(cardType);
		collectionFunction.execute(result);
	}

	@Override
	public void getCardImage(String width, Card.CardImageSize cardImageSize, Card.CardImageExtension cardImageExtension,
			Integer cardNum, MoongaFunctionResult result, String imageFileName) {
		// width is appended straight onto the stored cardImageURL with no separator. The activity
		// passed on is the stored field, not a parameter.
		String cardImageURL = Preferences.getStringValue(Application.getAppContext(), "Moonga", "cardImageURL");
		GetCardImage getCardImageFunction = new GetCardImage(context, cardImageURL + width, cardImageSize,
				cardImageExtension, cardNum, imageFileName);
		getCardImageFunction.execute(result);
	}

	@Override
	public void testLogin(MoongaFunctionResult result) {
		// While signed in, the session is checked by fetching user info; MoongaAPIUnlogged fails
		// at once instead.
		getUserInfo(result);
	}

	@Override
	public void getUserInfo(MoongaFunctionResult result) {
		GetUserInfo getUserInfoFunction = new GetUserInfo();
		getUserInfoFunction.execute(result);
	}

	@Override
	public void engineResult(int cardSlot, int investedPoints, boolean playSupport, boolean invertCardSlots,
			int evolveLevel, MoongaFunctionResult result) {
		// The support-card flag on the player is set before the move is sent, so player state
		// matches the request.
		if (playSupport) {
			PlayBox.getInstance().getPlayer().setPlayedSupportCard(true);
		} else {
			PlayBox.getInstance().getPlayer().setPlayedSupportCard(false);
		}

		EngineResult function = new EngineResult(cardSlot, investedPoints, playSupport, invertCardSlots, evolveLevel);
		function.execute(result);
		// The slot is recorded after execute is started, apart from the result callback, so it is
		// set whatever the server replies.
		PlayBox.getInstance().getPlayer().setLastPlayedCardSlot(cardSlot);
	}

	@Override
	public void initDuel(Context context) {
		// The mode is set first because initGame reads it to choose between engineGame and the
		// game task.
		MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.TRAINING);
		this.context = (MenuActivity) context;
		// A training duel has no search caller to tell.
		this.searchGameResult = null;
		MoongaAPI.getInstance().setIsConcedeGame(false);
		PlayBox.getInstance().resetGame();

		InitDuel initDuelFunction = new InitDuel();
		initDuelFunction.execute(initGame);
		// The status becomes MUST_PLAY as soon as the request is started, without waiting for
		// initGame.
		PlayBox.getInstance().setGameStatus(PlayBox.GameStatus.MUST_PLAY);
	}

	@Override
	public void engineGame() {
		EngineGame engineGameFunction = new EngineGame();
		// The reply goes to the callback held by PlayBox, which concedeGame also calls directly in
		// training mode.
		engineGameFunction.execute(PlayBox.getInstance().getEngineGameResult());
	}

	@Override
	public void playDuel() {
		PlayDuel playDuelFunction = new PlayDuel();
		// playDuelResult forwards to the PlayBox callback and calls GameTask.finishedCall on both
		// success and failure.
		playDuelFunction.execute(playDuelResult);
	}

	@Override
	public void searchGame(Context context, MoongaFunctionResult result) {
		MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.ONLINE_PLAY);
		this.context = (MenuActivity) context;
		// Unlike initDuel, the caller's callback is kept so initGame can report the search outcome
		// to it.
		this.searchGameResult = result;
		MoongaAPI.getInstance().setIsConcedeGame(false);
		PlayBox.getInstance().resetGame();

		// false starts a search; stopSearchGame sends SearchGame(true) to cancel one.
		SearchGame searchGameFunction = new SearchGame(false);
		searchGameFunction.execute(initGame);
	}

	@Override
	public void stopSearchGame() {
		// A stop is sent only while the player has not joined a game; otherwise the call does
		// nothing.
		if (PlayBox.getInstance().getGameStatus() == PlayBox.GameStatus.NOT_JOINED) {
			SearchGame searchGameFunction = new SearchGame(true);
			searchGameFunction.execute(stopSearchGameResult);
		}
	}

	@Override
	public void updateProfile(String oldPassword, MoongaFunctionResult result) {
		Profile profileFunction = new Profile(oldPassword);
		profileFunction.execute(result);
	}

	@Override
	public void modifyDeck(Integer cardNum, String position, MoongaFunctionResult result) {
		ModifyDeck modifyDeckFunction = new ModifyDeck(cardNum, position);
		modifyDeckFunction.execute(result);
	}

	@Override
	public void startGameTask() {
		// Cancelling first keeps this object from running two GameTasks at once. cancel(false)
		// lets a running step finish instead of interrupting it.
		stopGameTask();
		gameTask = new GameTask();
		gameTask.execute();
	}

	@Override
	public void stopGameTask() {
		if (gameTask != null) {
			gameTask.cancel(false);
		}
	}

	@Override
	public void getPlist(Context context, MoongaFunctionResult result) {
		// Unlike getCardImage, this reads the preference through the context that was passed in.
		String plistURL = Preferences.getStringValue(context, "Moonga", "plistURL");
		GetPlist getPlist = new GetPlist(context, plistURL);
		getPlist.execute(result);
	}

	@Override
	public void concedeGame() {
		MoongaAPI.getInstance().setIsConcedeGame(true);
		// Online, the server is told and no callback is passed. In training, the game ends
		// locally: LEFT_GAME is set and the PlayBox engine callback gets a null status, so that
		// callback must accept null.
		if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.ONLINE_PLAY) {
			ConcedeGame concedeGame = new ConcedeGame();
			concedeGame.execute(null);
		} else {
			PlayBox.getInstance().setGameStatus(PlayBox.GameStatus.LEFT_GAME);
			PlayBox.getInstance().getEngineGameResult().functionSucceeded(null);
		}
	}

	@Override
	public void getResultFile(MoongaFunctionResult result) {
		GetResultFile getResultFile = new GetResultFile();
		getResultFile.execute(result);
	}

	@Override
	public void buyBooster(Context context, String boosterType, MoongaFunctionResult result) {
		BuyBooster buyBooster = new BuyBooster(context, boosterType);
		buyBooster.execute(result);
	}

	@Override
	public void getOnlineUsers(MoongaFunctionResult result) {
		GetOnlineUsers getOnlineUsers = new GetOnlineUsers();
		getOnlineUsers.execute(result);
	}

	@Override
	public void getOffers(MoongaFunctionResult result) {
		GetOffers getOffers = new GetOffers();
		getOffers.execute(result);
	}

	@Override
	public void getCardOffers(String cardApiId, MoongaFunctionResult result) {
		GetCardOffers getCardOffers = new GetCardOffers(cardApiId);
		getCardOffers.execute(result);
	}

	@Override
	public void buyCard(String itemId, MoongaFunctionResult result) {
		BuyCard buyCard = new BuyCard(itemId);
		buyCard.execute(result);
	}

	@Override
	public void sellCard(String cardApiId, String price, MoongaFunctionResult result) {
		SellCard sellCard = new SellCard(cardApiId, price);
		sellCard.execute(result);
	}

	@Override
	public void getPlayerTransactions(MoongaFunctionResult result) {
		GetPlayerTransactions getPlayerTransactions = new GetPlayerTransactions();
		getPlayerTransactions.execute(result);
	}

	@Override
	public void withdrawCard(String itemId, MoongaFunctionResult result) {
		WithdrawCard withdrawCard = new WithdrawCard(itemId);
		withdrawCard.execute(result);
	}

	@Override
	public boolean isLogged() {
		// MoongaAPIUnlogged returns false here; this class needs no session test to answer.
		return true;
	}

	/**************************************************************
	 * RESULTS
	 **************************************************************/
	private MoongaFunctionResult initGame = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus param) {
			// Training runs the first engine round at once; online play starts the GameTask
			// instead.
			if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING) {
				MoongaAPI.getInstance().engineGame();
			} else {
				startGameTask();
			}
			// searchGameResult is set only by searchGame, so only an online search's caller is
			// told.
			if (searchGameResult != null) {
				searchGameResult.functionSucceeded(param);
			}
		}

		@Override
		public void functionFailed(MoongaStatus param) {
			// An EXCEPTION status clears the game mode and shows the fail_to_duel dialog on the
			// stored activity, without telling the search caller. Any other status goes to the
			// search caller, after a fresh login is started if the session was lost.
			if (param.getStatusCode() == MoongaStatus.StatusCode.EXCEPTION) {
				MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.NO_GAME);
				DialogBox.show(context, "Moonga", AndroidResources.getString(Application.getAppContext()
						.getResources(), R.string.fail_to_duel), AndroidResources.getString(Application
						.getAppContext().getResources(), R.string.ok), null, null);
			} else {
				if (param.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION) {
					LoginProcess loginProcess = new LoginProcess();
					loginProcess.login(context);
				}
				if (searchGameResult != null) {
					searchGameResult.functionFailed(param);
				}
			}
		}
	};

	private MoongaFunctionResult stopSearchGameResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus param) {
			// Once the server confirms the search stopped, the game task is cancelled; a failed
			// stop is ignored.
			stopGameTask();
		}

		@Override
		public void functionFailed(MoongaStatus param) {
		}
	};

	private MoongaFunctionResult playDuelResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus param) {
			// The PlayBox callback may be unset, so it is checked before forwarding.
			if (PlayBox.getInstance().getPlayDuelResult() != null) {
				PlayBox.getInstance().getPlayDuelResult().functionSucceeded(param);
			}
			// finishedCall runs after the forward on every outcome.
			GameTask.finishedCall();
		}

		@Override
		public void functionFailed(MoongaStatus param) {
			if (PlayBox.getInstance().getPlayDuelResult() != null) {
				PlayBox.getInstance().getPlayDuelResult().functionFailed(param);
			}
			GameTask.finishedCall();
		}
	};
}
