/*
 * Base for the two session states. It gives the MoongaAPIFunctions calls empty bodies, so a state
 * class overrides only the calls it supports. A call made in the wrong state then does nothing and
 * never invokes its callback. The exceptions are isLogged, which each state must define;
 * isLoginFailed, which returns false; and getPrices, which runs GetPrices in either state.
 */
package prilador.client.gaming.moonga.android.api;

import android.content.Context;

import prilador.client.gaming.moonga.android.api.functions.GetPrices;
import prilador.client.gaming.moonga.android.api.player.Card;

public abstract class MoongaAPIState implements MoongaAPIFunctions {
	
	/**
	 * VIRTUAL FUNCTIONS
	 */
	@Override
	public void login(Context context, MoongaFunctionResult result) {
	}

	/**
	 * Abstract so each subclass gives its own answer: MoongaAPILogged returns true,
	 * MoongaAPIUnlogged false.
	 */
	public abstract boolean isLogged();

	@Override
	public boolean isLoginFailed() {
		return false;
	}

	@Override
	public void updateProfile(String oldPassword, MoongaFunctionResult result) {
	}

	@Override
	public void deck(Context context, MoongaFunctionResult result) {
	}

	@Override
	public void getCollection(Context context, Card.CardType cardType, MoongaFunctionResult result) {
	}

	@Override
	public void modifyDeck(Integer cardNum, String position, MoongaFunctionResult result) {
	}

	@Override
	public void getCardImage(String width, Card.CardImageSize cardImageSize, Card.CardImageExtension cardImageExtension,
            Integer cardNum, MoongaFunctionResult result, String imageFileName) {
	}

	@Override
	public void testLogin(MoongaFunctionResult result) {
	}

	@Override
	public void getUserInfo(MoongaFunctionResult result) {
	}

	@Override
	public void engineResult(int playedCard, int investedPoints, boolean playSupportSpell, boolean invertCardSlots,
            int evolveLevel, MoongaFunctionResult result) {
	}

	@Override
	public void initDuel(Context context) {
	}

	@Override
	public void engineGame() {
	}

	@Override
	public void playDuel() {
	}

	@Override
	public void searchGame(Context context, MoongaFunctionResult result) {
	}

	@Override
	public void stopSearchGame() {
	}

	@Override
	public void remoteRegister(Context context, MoongaFunctionResult result) {
	}

	@Override
	public void register(MoongaFunctionResult result) {
	}

	@Override
	public void startGameTask() {
	}

	@Override
	public void stopGameTask() {
	}

	@Override
	public void getPlist(Context context, MoongaFunctionResult result) {
	}

	@Override
	public void concedeGame() {
	}

	@Override
	public void getResultFile(MoongaFunctionResult result) {
	}

	@Override
	public void buyBooster(Context context, String boosterType, MoongaFunctionResult result) {
	}

	@Override
	public void getOnlineUsers(MoongaFunctionResult result) {
	}

	@Override
	public void resetPassword(String info, MoongaFunctionResult result) {
	}

	@Override
	public void getOffers(MoongaFunctionResult result) {
	}

	@Override
	public void getCardOffers(String cardApiId, MoongaFunctionResult result) {
	}

	@Override
	public void buyCard(String itemId, MoongaFunctionResult result) {
	}

	@Override
	public void sellCard(String cardApiId, String price, MoongaFunctionResult result) {
	}

	@Override
	public void getPlayerTransactions(MoongaFunctionResult result) {
	}

	@Override
	public void withdrawCard(String itemId, MoongaFunctionResult result) {
	}

	@Override
	public void getPrices() {
		// null is passed as the callback, so the outcome of the price request is not reported back
		// to any caller.
		GetPrices getPrices = new GetPrices();
		getPrices.execute(null);
	}
}
