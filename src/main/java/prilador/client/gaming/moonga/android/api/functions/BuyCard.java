/*
 * Buys a market listing identified by a transaction id and turns the reply into a status, with a
 * user-facing message on failure. execute posts action=buy and txn_id as form fields through the
 * inherited execute(request, callback). parseResponse checks only for the BOUGHT marker; any other
 * reply yields KO_MARKET with a localized message in the msg parameter.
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
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class BuyCard extends MoongaFunction {
	private static final String TAG = "BuyCard";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "api.market.php";
	private static final String ACTION = "action";
	private static final String TXN_ID = "txn_id";
	
	private String transacionId = "";

	public BuyCard(String transacionId) {
		super(FUNCTION, TAG);
		this.transacionId = transacionId;
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try {
			HttpPost post = new HttpPost(getUrl());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair(ACTION, "buy"));
			nameValuePairs.add(new BasicNameValuePair(TXN_ID, transacionId));
			
			for (NameValuePair valuePair : nameValuePairs) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = " + valuePair.getValue());
			}
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			execute(post, managerCallback);
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Exception during buyCard execution", e);
		}
	}

	
	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		MoongaStatus ret;
		if (moongaResponse.has("BOUGHT")) {
			ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "BuyCard.parseResponse");
		} else {
			ret = new MoongaStatus(MoongaStatus.StatusCode.KO_MARKET, "BuyCard.parseResponse");
			String msg;
			// CANNOT AFFORD selects the not-enough-coins text. Any other non-BOUGHT reply,
			// including an empty one, falls back to the technical-error text.
			if (moongaResponse.has("CANNOT AFFORD")) {
				msg = AndroidResources.getString(Application.getAppContext().getResources(), R.string.you_not_enough_copper_coins_to_afford);
			} else {
				msg = AndroidResources.getString(Application.getAppContext().getResources(), R.string.technical_error_occured);
			}
			
			ret.addParameter("msg", msg);
		}
		return ret;
	}

}
