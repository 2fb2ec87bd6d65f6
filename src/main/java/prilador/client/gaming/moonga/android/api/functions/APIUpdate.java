/*
 * Requests the latest updates from the server since a given timestamp and hands the raw reply back
 * to the caller. The constructor stores the timestamp, and execute posts it as a form body with
 * action=last through the inherited execute(request, callback) overload. parseResponse reads
 * nothing itself: it wraps the whole response in a SUCCESS status under the key moongaResponse, so
 * the caller must interpret its contents.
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

public class APIUpdate extends MoongaFunction {
	private static final String TAG = "APIUpdate";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "api.update.php";
	private static final String ACTION = "action";
	private static final String TIMESTAMP = "timestamp";
	
	private String timestamp = "";

	public APIUpdate(String timestamp) {
		super(FUNCTION, TAG);
		this.timestamp = timestamp;
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try {
			HttpPost post = new HttpPost(getUrl());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(ACTION, "last"));
			nameValuePairs.add(new BasicNameValuePair(TIMESTAMP, timestamp));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			execute(post, managerCallback);
		} catch (Exception e) {
			// Any failure while building the request is only logged; the callback is not told.
			Log.e(TAG, "APIUpdate excetion: " + e);
		}
	}

	
	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		MoongaStatus ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "APIUpdate.parseResponse");
		ret.addParameter("moongaResponse", moongaResponse);
		return ret;
	}
}
