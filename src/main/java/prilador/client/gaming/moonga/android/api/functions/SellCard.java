/*
 * Puts a card up for sale on the market by POSTing action=sell with the card id and price, then
 * turns the reply into a status. A reply with SOLD gives SUCCESS; otherwise the status is
 * KO_MARKET. When the reply also holds IMPOSSIBLE, a msg parameter explains why, taken from app
 * string resources for known reasons or from the server's own MSG text. Resource lookups go
 * through the application context, so parseResponse needs the Application to be running.
 */
package prilador.client.gaming.moonga.android.api.functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class SellCard extends MoongaFunction {

	private static final String TAG = "SellCard";
	private static final String FUNCTION = "api.market.php";
	private static final String ACTION = "action";
	private static final String CARD_ID = "card_id";
	private static final String PRICE = "price";

	private static final String MSG = "MSG";
	
	/**
	 * Both values are sent as given, as text, and nothing here checks them.
	 */
	private String cardID = "";
	private String price = "";

	public SellCard(String cardId, String price) {
		super(FUNCTION, TAG);
		cardID = cardId;
		this.price = price;
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionResult) {
		try {
			HttpPost request = new HttpPost(getUrl());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(ACTION, "sell"));
			params.add(new BasicNameValuePair(CARD_ID, cardID));
			params.add(new BasicNameValuePair(PRICE, price));
			
			for (NameValuePair valuePair : params) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = "
						+ valuePair.getValue());
			}

			request.setEntity(new UrlEncodedFormEntity(params));
			
			execute(request, moongaFunctionResult);
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Exception during sellCard execution", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {
		MoongaStatus status;
		
		if (result.has("SOLD")) {
			status = new MoongaStatus(StatusCode.SUCCESS, "SellCard.parseResponse");
		} else {
			// Without IMPOSSIBLE in the reply, the KO_MARKET status carries no msg.
			status = new MoongaStatus(StatusCode.KO_MARKET, "SellCard.parseResponse");
			
			if (result.has("IMPOSSIBLE")) {	
				
				String msg;
				
				// Known reasons are checked in this order, so LAST CARD IN DECK wins over PRICE
				// NOT ALLOWED when both appear.
				if (result.has("LAST CARD IN DECK")) {
					msg = AndroidResources.getString(Application
							.getAppContext().getResources(),
							R.string.the_card_in_deck_not_allowed_sold);
				} else if (result.has("PRICE NOT ALLOWED")) {
					msg = AndroidResources.getString(Application
							.getAppContext().getResources(),
							R.string.price_not_allowed);
				} else if (result.has(MSG)) {
					// the message is the third MSG parameter
					result.getNextParameter(MSG);
					// The results of the two earlier calls are discarded; they serve only to reach
					// the third value.
					result.getNextParameter(MSG);
					msg = result.getNextParameter(MSG);
				} else {
					// Used when IMPOSSIBLE comes with none of the recognised markers.
					msg = AndroidResources.getString(Application
							.getAppContext().getResources(),
							R.string.technical_error_occured);
				}
				
				status.addParameter("msg", msg);
			
			} 
		}
		
		return status;
	}


}
