/*
 * Submits a purchase's signed data and its signature to the server as a form POST and turns the
 * reply into a status. The base constructor fixes the server base address, execute builds the
 * request and hands it to the base class's asynchronous runner, and that runner calls
 * parseResponse only when the transfer itself succeeded, so parseResponse maps reply keys to a
 * purchase status.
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
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class PaymentCheck extends MoongaFunction {
	
	private static final String TAG = "PaymentCheck";
	private static final String FUNCTION = "transactions/transaction.buyCredits.php";
	private String signedData = "";
	private String signature = "";

	public PaymentCheck(String signedData, String signature) {
		// The tag doubles as the function name; FUNCTION contains no "http", so getUrl prefixes
		// the stored protocol and host.
		super(FUNCTION, TAG);
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public void execute(MoongaFunctionResult functionResult) {
		try {
			HttpPost mdf = new HttpPost(getUrl());
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("json", this.signedData));
			nvp.add(new BasicNameValuePair("encrypted", this.signature));
			// If building the form entity throws, the catch below only logs it, so no request is
			// sent and functionResult is never called back.
			mdf.setEntity(new UrlEncodedFormEntity(nvp));
			execute(mdf, functionResult);
		} catch (Exception e) {
			Log.e(TAG, "Exception during Moonga Check execution", e);
		}
	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		MoongaStatus returnValue = null;
		
		// The invalid-purchase key is checked first, so it wins when a reply holds both keys.
		if (response.has("KO INVALID PURCHASE")) {
			returnValue = new MoongaStatus(
					StatusCode.KO_INVALID_PURCHASE, TAG+".parseResponse");
		} else if (response.has("PURCHASED")) {
			returnValue = new MoongaStatus(
					StatusCode.SUCCESS, TAG+".parseResponse");
			if (response.has("SILVERCOINS IN ACCOUNT")) {
				// Only the first value of the first "SILVERCOINS IN ACCOUNT" line is taken.
				returnValue.addParameter("silvercoins", response.getNextParameter("SILVERCOINS IN ACCOUNT"));
			}
		}
		return returnValue;
	}

}
