package prilador.client.gaming.moonga.android.api;

import android.content.Context;

import prilador.client.gaming.moonga.android.api.player.Card;

/**
 * This interface contain all the functionalities offer by the Moonga API
 */
public interface MoongaAPIFunctions {	

	/**
	 * Load a card image
	 * 
	 * @param cardIdReference
	 *            id of the card that we want to download
	 * @param functionResult
	 *            callback
	 */
	public void getCardImage(String imageResolution, Card.CardImageSize imageSize,
			Card.CardImageExtension imageExtension, Integer cardIdReference,
			MoongaFunctionResult functionResult, String imageFileName);

	/**
	 * Modify the deck contents.
	 * 
	 * @param cardSlot
	 *            in which hand slot you want to the card
	 * @param functionResult
	 *            callback
	 * @param cardIdReference
	 *            the card id to put in that slot
	 */
	public void modifyDeck(Integer cardIdReference, String cardSlot,
			MoongaFunctionResult functionResult);

	/**
	 * Load the player collection
	 * 
	 * @param functionResult
	 *            callback
	 * @param context
	 */
	public void getCollection(Context context, Card.CardType cardType,
			MoongaFunctionResult functionResult);

	/**
	 * Load the player deck
	 * 
	 * @param functionResult
	 *            callback
	 * @param context
	 */
	public void deck(Context context, MoongaFunctionResult functionResult);

	/**
	 * Login using the user email and password
	 * 
	 * @param functionResult
	 *            callback
	 * @param context
	 */
	public void login(Context context, MoongaFunctionResult functionResult);

	/**
	 * Test the login
	 * @param functionResult
	 *            callback
	 */
	public void testLogin(MoongaFunctionResult functionResult);

	/**
	 * MoongaAPI answers this from its own flag, set through setIsLoginFailed, rather than from the
	 * current state.
	 */
	public boolean isLoginFailed();

	public void getUserInfo(MoongaFunctionResult functionResult);

	public void engineResult(int selectedCard, int powerLevel,
			boolean hasSpell, boolean hasSwitch, int evolveLevel,
			MoongaFunctionResult functionResult);

	/**
	 * Takes no callback, like playDuel, engineGame, concedeGame and getPrices, so nothing is
	 * reported through MoongaFunctionResult.
	 */
	public void initDuel(Context context);

	public void playDuel();

	public void engineGame();

	public void searchGame(Context context, MoongaFunctionResult functionResult);

	/**
	 * MoongaAPI also resets the game mode to NO_GAME before forwarding.
	 */
	public void stopSearchGame();

	public void remoteRegister(Context context,
			MoongaFunctionResult functionResult);

	public void updateProfile(String oldPassword,
			MoongaFunctionResult functionResult);

	/**
	 * In MoongaAPI this and resetPassword run without consulting the current state, so they work
	 * before login.
	 */
	public void register(MoongaFunctionResult functionResult);

	public void startGameTask();

	/**
	 * MoongaAPI calls this on every state change, before the new state takes over.
	 */
	public void stopGameTask();

	/**
	 * Use this function to download the plist file
	 * 
	 * @param functionResult
	 * @param context 
	 */
	public void getPlist(Context context, MoongaFunctionResult functionResult);

	public void concedeGame();

	public void getResultFile(MoongaFunctionResult functionResult);

	public void buyBooster(Context context, String productId,
			MoongaFunctionResult functionResult);

	public void getOnlineUsers(MoongaFunctionResult functionResult);

	public void resetPassword(String string,
			MoongaFunctionResult functionResult);
	
	public void getOffers(MoongaFunctionResult functionResult);

	public void getCardOffers(String cardID,
			MoongaFunctionResult functionResult);

	public void buyCard(String transacionId,
			MoongaFunctionResult functionResult);

	public void sellCard(String cardCode, String cardPrice,  MoongaFunctionResult functionResult);

	public void getPlayerTransactions(MoongaFunctionResult functionResult);

	public void withdrawCard(String transactionId,
			MoongaFunctionResult functionResult);

	public void getPrices();
	
}
