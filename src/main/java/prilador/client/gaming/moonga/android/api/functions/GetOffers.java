package prilador.client.gaming.moonga.android.api.functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

/**
 * Lists the cards on the market with their lowest price and number of offers.
 */
public class GetOffers extends MoongaFunction
{

	private static final String TAG = "GetOffers";
	private static final String FUNCTION = "api.market.php";
	private static final String ACTION = "action";
	private static final String CARD = "CARD";
	
	
	
	public GetOffers() 
	{
		super(FUNCTION, TAG);
		
	}//GetOffers

	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			/* Prepare the HTTP post method */
			HttpPost method = new HttpPost(getUrl());

			/* Set the request parameters */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(ACTION, "cardslist"));
			
			/* Dump the parameters */
			for(NameValuePair p : params)
				Log.i(TAG, "Parameter: " + p.getName() + " = " + p.getValue());
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			method.setEntity(entity);
			
			/* Do the request*/
			execute(method, functionResult);
			
		}//try
		catch(UnsupportedEncodingException exception)
		{
			Log.e(TAG, "Exception during GetOffers execution", exception);			
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		
		/* Parse KO response */
		if(!moongaResponse.has(CARD))
			return new MoongaStatus(MoongaStatus.StatusCode.KO_MARKET, "GetOffers.parseResponse");;
			
		/* Prepare success status */
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetOffers.parseResponse");;
		
		// Cleared only once the response has CARD values, so a KO response keeps the previous
		// list.
		PlayBox.getInstance().getPlayer().getOffersCardCollection().clear();
		String currentCard = "";
		currentCard = moongaResponse.getNextParameter(CARD);
		// Each card takes three CARD values: id, lowest price and offer count. Example: id, 50, 4
		// sets price "50" and number 4.
		while(currentCard != null)
		{		
			/* Set the min market price to the current card */
			CardManager.getCard(Card.toIntegerId(currentCard)).setPrice(moongaResponse.getNextParameter(CARD));

			/* Add a copy of the current card, with that price, to the offers card list */
			Card offer = CardManager.getCard(Card.toIntegerId(currentCard)).copy();
			PlayBox.getInstance().getPlayer().addToOffersCardCollection(offer);

			/* Set the number of offers available for the current card */
			int currentCardNumber = Integer.parseInt(moongaResponse.getNextParameter(CARD));
			// Only the copy takes it: GetCollection writes the owned count through setNumber on
			// the card returned by CardManager.getCard.
			offer.setNumber(currentCardNumber);
			
			currentCard = moongaResponse.getNextParameter(CARD);
			
		}//while
		
		return status;
		
	}//parseResponse
	
	
}//GetOffers
