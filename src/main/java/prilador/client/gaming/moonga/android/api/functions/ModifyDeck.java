/*
 * Asks the server to put a given card id into one deck slot, using a form-encoded POST. The
 * constructor stores the card id and the slot. execute sends them with the action fixed to swap.
 * parseResponse either reports KO_ALREADY_IN_DECK or defers to the Deck parent's parsing of the
 * reply.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.player.Card;

/**
 * The API function
 * "Modify deck" Api function
 * 
 * Arguments:
 * POST['action']='swap' & POST['slot']='[cardslot]' & POST['card_id']='[cardId]'
 */
public class ModifyDeck extends Deck {
	private static final String FUNCTION = "deck.manager.php";
	private static final String TAG = "ModifyDeck";
	
	private static final String KO_ALREADY_IN_DECK = "KO_ALREADY_IN_DECK";
	
	private static final String ACTION = "action";
	private static final String POSITION = "slot";	
	private static final String CARD_ID = "card_id";
	
	/**
	 * The constructor always replaces the Card.EMPTY_CARD default. A null cardId passed in makes
	 * cardId.toString() in execute throw, and that exception is caught and only logged.
	 */
	private Integer cardId = Card.EMPTY_CARD;
	private String cardSlot = "";

	/** Default constructor */
	public ModifyDeck(Integer cardId, String cardSlot) {
		super(FUNCTION, TAG);
		
		// Saving parameters
		this.cardId = cardId;
		this.cardSlot = cardSlot;
	}
	
	/** @see MoongaFunction#execute(MoongaFunctionResult) */
	@Override
	public void execute(final MoongaFunctionResult delegate) {
		try {
			HttpPost post = new HttpPost(getUrl());

			// Converting parameters to post request format
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			list.add(new BasicNameValuePair(ACTION, "swap"));
			list.add(new BasicNameValuePair(POSITION, cardSlot));
			list.add(new BasicNameValuePair(CARD_ID, cardId.toString()));
			
			for (NameValuePair valuePair : list) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = " + valuePair.getValue());
			}
			
			// Building request entity
			post.setEntity(new UrlEncodedFormEntity(list));

			execute(post, delegate);
			
		} catch (Exception e) {
			// Failures while building or sending the request are only logged, and no status is
			// produced here.
			Log.e(TAG, "Exception during modify deck execution", e);
		}
	}

	/** @see Deck#parseResponse(MoongaResponse) */
	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		MoongaStatus result;

		// Check if modification succeeded
		if (!response.has(KO_ALREADY_IN_DECK)) {
			result = super.parseResponse(response);
		} else {
			result = new MoongaStatus(MoongaStatus.StatusCode.KO_ALREADY_IN_DECK, getName() + ".parseResponse");
		}

		return result;
	}
}
