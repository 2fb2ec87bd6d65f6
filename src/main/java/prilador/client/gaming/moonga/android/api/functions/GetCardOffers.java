/*
 * Asks the market endpoint for the offers on one card and returns them as a list of maps. execute
 * posts action=priceslist and card_id as a form. parseResponse returns KO_MARKET when no TXN value
 * is present; otherwise it groups the TXN values into maps keyed transactionId, price, time and
 * seller, returned under "txnlist" in a SUCCESS status.
 */
package prilador.client.gaming.moonga.android.api.functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class GetCardOffers extends MoongaFunction 
{
	private static final String TAG = "GetCardOffers";
	private static final String FUNCTION = "api.market.php";
	
	private static final String ACTION = "action";
	private static final String CARD_ID = "card_id";
	private static final String TXN = "TXN";
	
	/**
	 * Sent unchanged as the card_id form value.
	 */
	private String cardId = "";
	
	
	
	public GetCardOffers(String cardId) 
	{
		super(FUNCTION, TAG);
		
		this.cardId = cardId;
		
	}//GetCardOffers
	
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			/* Prepare the HTTP post method */
			HttpPost method = new HttpPost(getUrl());

			/* Set the request parameters */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(ACTION, "priceslist"));
			params.add(new BasicNameValuePair(CARD_ID, cardId));
			
			/* Dump the parameters */
			for(NameValuePair p : params)
				Log.i(TAG, "Parameter: " + p.getName() + " = " + p.getValue());
			
			// The UnsupportedEncodingException caught below can only come from building this form
			// entity; in that case it is logged and functionResult is never called.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			method.setEntity(entity);
			
			/* Do the request*/
			execute(method, functionResult);
			
		}//try
		catch(UnsupportedEncodingException exception)
		{
			Log.e(TAG, "Exception during GetCardOffers execution", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		/* Check error - No Transactions for the card found */
		if(!moongaResponse.has(TXN))
			return new MoongaStatus(MoongaStatus.StatusCode.KO_MARKET, "GetCardOffers.parseResponse");
		
		/* Prepare success status */
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetCardOffers.parseResponse");

		List<Map<String, String>> txnList = new ArrayList<Map<String, String>>();
		// The loop test reads one TXN value and discards it, then four more are read into the map,
		// so each record uses five values. Example: A, B, C, D, E gives transactionId B, price C,
		// time D and seller E. Values missing at the end are stored as null.
		while(moongaResponse.getNextParameter(TXN)!=null)
		{
			Map<String, String> txn = new HashMap<String, String>();
			txn.put("transactionId", moongaResponse.getNextParameter(TXN));
			txn.put("price", moongaResponse.getNextParameter(TXN));
			txn.put("time", moongaResponse.getNextParameter(TXN));
			txn.put("seller", moongaResponse.getNextParameter(TXN));
			txnList.add(txn);
		}//while
		
		// An empty list cannot occur here, since the TXN check above returns KO_MARKET first.
		status.addParameter("txnlist", txnList);		
		return status;

	}//parseResponse
		
}//GetCardOffers
