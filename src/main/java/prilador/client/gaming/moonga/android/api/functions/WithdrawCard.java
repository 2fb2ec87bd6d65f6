/*
 * Takes a card back off the market by POSTing action=withdraw with the sale's transaction id, then
 * maps the reply to a status. Only a reply containing CARD WITHDRAWN gives SUCCESS. Every other
 * reply gives KO_MARKET with a generic technical-error message, read from the app's string
 * resources through the application context. Unlike SellCard, no reason supplied by the server is
 * passed on.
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

public class WithdrawCard extends MoongaFunction {

	private static final String TAG = "WithdrawCard";
	private static final String FUNCTION = "api.market.php";
	private static final String ACTION = "action";
	private static final String TXN_ID = "txn_id";

	/**
	 * Set once by the constructor and sent as txn_id.
	 */
	private String transacionId = "";

	public WithdrawCard(String transactionId) {
		super(FUNCTION, TAG);
		transacionId = transactionId;
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionResult) {
		try {
			HttpPost request = new HttpPost(getUrl());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(ACTION, "withdraw"));
			params.add(new BasicNameValuePair(TXN_ID, transacionId));

			for (NameValuePair valuePair : params) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = "
						+ valuePair.getValue());
			}

			request.setEntity(new UrlEncodedFormEntity(params));

			execute(request, moongaFunctionResult);

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Exception during WithdrawCard execution", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {
		MoongaStatus status;

		if (result.has("CARD WITHDRAWN")) {
			status = new MoongaStatus(StatusCode.SUCCESS,
					"WithdrawCard.parseResponse");
		} else {
			status = new MoongaStatus(StatusCode.KO_MARKET,	"WithdrawCard.parseResponse");

			// The same text is used for every failure, whatever the reply says.
			String msg = AndroidResources.getString(Application
					.getAppContext().getResources(),
					R.string.technical_error_occured);

			status.addParameter("msg", msg);

		}

		return status;
	}

}
