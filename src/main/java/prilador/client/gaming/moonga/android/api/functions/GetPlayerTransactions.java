/*
 * Fetches the player's own market transactions. execute posts action=priceslist with an empty
 * card_id; parseResponse returns KO_MARKET when no TXN value is present, otherwise it turns the
 * TXN values into maps listed under "txnlist" in a SUCCESS status. Records differ in length, so
 * the parser decides how many values to read from each record's transaction id.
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

public class GetPlayerTransactions extends MoongaFunction 
{
	
	private static final String TAG = "GetPlayerTransactions";
	private static final String FUNCTION = "api.market.php";
	
	private static final String ACTION = "action";
	private static final String CARD_ID = "card_id";
	private static final String TXN = "TXN";
	
	
	
	public GetPlayerTransactions() 
	{
		super(FUNCTION, TAG);
		
	}//GetPlayerTransactions
	
	
	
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
			// Same action as the per-card offers request, with an empty card_id instead of an id.
			params.add(new BasicNameValuePair(CARD_ID, ""));
			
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
			Log.e(TAG, "Exception during GetPlayerTransactions execution", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse) 
	{
		/* Parse KO response */
		if(!moongaResponse.has(TXN))
			return new MoongaStatus(MoongaStatus.StatusCode.KO_MARKET, "GetPlayerTransactions.parseResponse");
			
		/* Prepare success status */
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetPlayerTransactions.parseResponse");;

		List<Map<String, String>> txnList = new ArrayList<Map<String, String>>();
		// The first value of every record is the card id; null means no more values, which ends
		// the loop.
		String cardId = moongaResponse.getNextParameter(TXN);
		
		while(cardId!=null)
		{
			Map<String, String> txn = new HashMap<String, String>();
			
			txn.put("cardId", cardId);
			
			String transactionId = moongaResponse.getNextParameter(TXN);
			txn.put("transactionId", transactionId);
			
			txn.put("price", moongaResponse.getNextParameter(TXN));
			txn.put("time", moongaResponse.getNextParameter(TXN));
			
			// A transaction id of "-1" means the record has no seller value, so it uses four
			// values instead of five. Example: "7", "-1", "100", "t", "9" gives a record for card
			// 7 without a seller, and "9" starts the next record.
			if(!transactionId.equals("-1"))
				txn.put("seller", moongaResponse.getNextParameter(TXN));
			
			txnList.add(txn);
			
			cardId = moongaResponse.getNextParameter(TXN);;
			
		}//while
		
		// Each map holds cardId, transactionId, price, time, and seller only when the id is not
		// "-1".
		status.addParameter("txnlist", txnList);		
		return status;
		
	}//parseResponse

	
}//GetPlayerTransactions
