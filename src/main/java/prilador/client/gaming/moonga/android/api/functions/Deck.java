/*
 * Fetches the player's deck with a GET request and loads it into the shared PlayBox player's
 * playing deck. parseResponse collects up to five card ids from the DECK values, then feeds all
 * five slots to the playing deck in order. It returns SUCCESS whether or not the DECK marker was
 * present.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class Deck extends MoongaFunction {
	private static final String TAG = "Deck";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "account.deck.php?";
	
	/*
	 * Fields used for parsing
	 */
	private static final String DECK = "DECK";
	private static final String DECKBOX = "DECKBOX";
	
	public Deck() {
		super(FUNCTION, TAG);
	}
	
	/**
	 * Lets a subclass reuse this parsing against another endpoint; the status text then uses that
	 * name.
	 */
	public Deck(String function, String name) {
		super(function, name);
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try{
			HttpGet get = new HttpGet(getUrl());
			execute(get, managerCallback);
		} catch (Exception e) {
			Log.e(TAG, "Exception during get deck execution", e);
		}
	}

	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		// A deck holds five cards
		Card[] moongaDeck = new Card[5];
		int index = 0;
		String playingCardId;
		
		if (moongaResponse.has(DECK)) {
			while (((playingCardId = moongaResponse.getNextParameter(DECK)) != null) && (index < 5)) {
				moongaDeck[index] = CardManager.getCard(Card.toIntegerId(playingCardId));
				index++;
			}
		}
		
		// All five slots are passed, so any slot left unfilled by a short or missing DECK list
		// goes in as null.
		for (Card card : moongaDeck) {
			PlayBox.getInstance().getPlayer().getPlayingDeck().setNextCard(card);
		}
		
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, this.getName()+".parseResponse");
	}
}
