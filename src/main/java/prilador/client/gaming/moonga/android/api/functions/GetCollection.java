/*
 * Rebuilds the player's attack or support collection from the server. execute posts filter set to
 * the card type; parseResponse clears the matching collection on the shared PlayBox player, then
 * walks the CARD values, giving each listed card from CardManager its owned count and adding it
 * back. The result is always SUCCESS, carrying cardType so callers know which collection changed.
 */
package prilador.client.gaming.moonga.android.api.functions;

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

public class GetCollection extends MoongaFunction
{
	
	private static final String TAG = "GetCollection";
	private static final String FUNCTION = "account.collection.php";
	
	private static final String CARD = "CARD";
	private static final String FROM_SET = "FROM SET";
	private static final String COLLECTION_BOX = "COLLECTION BOX";
	private static final String COLLECTION = "COLLECTION";
	
	/**
	 * Selects both the request filter and which player collection is cleared and refilled.
	 */
	private Card.CardType cardType = Card.CardType.ATTACK;
	
	
	public GetCollection(Card.CardType cardType)
	{
		super(FUNCTION, TAG);
		
		this.cardType = cardType;
		
	}//GetCollection
	
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			HttpPost method = new HttpPost(getUrl());

			/* Set the request parameters */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("filter", cardType.type));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			method.setEntity(entity);
			
			execute(method, functionResult);

		}//try
		catch(Exception exception)
		{
			// Failures are only logged; functionResult is not called.
			Log.e(TAG, "Exception during get collection execution", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		
		// Clearing happens before any parsing, so a response without CARD values leaves the
		// collection empty.
		if(cardType==Card.CardType.ATTACK)
			PlayBox.getInstance().getPlayer().getAttackCollection().clear();
		else
			PlayBox.getInstance().getPlayer().getSupportCollection().clear();

		/* Parse the card list */
		if(moongaResponse.has(CARD))
		{
			try
			{
				String currentCard = "";
				currentCard = moongaResponse.getNextParameter(CARD);
				while(currentCard!=null)
				{
					// A "FROM SET" value is skipped alone and the value after it is read as the
					// next card. Otherwise a card uses three values: id, count, and one more that
					// is discarded. Example: "12", "3", "x", "15" gives card 12 with count 3, and
					// parsing goes on at "15".
					if(currentCard.compareTo(FROM_SET)!=0)
					{
						// A non-numeric count throws and ends parsing; cards added before it stay
						// in the collection.
						int currentCardNumber = Integer.parseInt(moongaResponse.getNextParameter(CARD));
						CardManager.getCard(Card.toIntegerId(currentCard)).setNumber(currentCardNumber);
						
						if(cardType==Card.CardType.ATTACK)
							PlayBox.getInstance().getPlayer().addToAttackCollection(CardManager.getCard(Card.toIntegerId(currentCard)));
						else
							PlayBox.getInstance().getPlayer().addToSupportCollection(CardManager.getCard(Card.toIntegerId(currentCard)));
						
						// Reads and drops the third value of the card entry.
						moongaResponse.getNextParameter(CARD);
					}//if
					
					currentCard = moongaResponse.getNextParameter(CARD);

				}///while

			}//try
			catch(Exception exception)
			{
				// Parsing stops here, yet the status below is still SUCCESS.
				Log.i(TAG, "Exception during GetCollection.parseResponse");
			}//catch
				
		}//if	

		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetCollection.parseResponse");
		status.addParameter("cardType", cardType);
		return status;
	}//parseResponse

	
}//GetCollection
