/*
 * Registers a lazy account on the server from the device's UDID alone, sending action=lazyregister
 * in a form POST to the same endpoint Profile uses. The UDID comes from the tier platform that
 * PlatformProvider resolves for the Context passed to the constructor, so that Context must still
 * be usable when execute runs. parseResponse reports SUCCESS only when the reply contains OK LAZY
 * REGISTERED, and KO_LAZY_REGISTRATION for anything else.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;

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
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

/**
 * REST API to register a lazy user, identified by the device UDID, in Moonga Platform.
 */
public class RemoteRegistration extends MoongaFunction {

	private static final String TAG = "RemoteRegistration";
	
	private static final String FUNCTION = "api.profile.php";

	
	private static final String ACTION = "action";
	private static final String OPERATION_NAME = "lazyregister";
	private static final String OK_LAZY_REGISTRATION = "OK LAZY REGISTERED";

	private static final String UDID = "UDID";
	
	/**
	 * Kept from the constructor and used only in execute, to look up the platform and its UDID.
	 */
	private Context context = null;
	
	public RemoteRegistration(Context context) {
		super(FUNCTION, TAG);
		
		this.context = context;
	
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionResult) {
		try {
			HttpPost request = new HttpPost(getUrl());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(ACTION, OPERATION_NAME));
			// The parameter name is the uppercase "UDID", unlike the lowercase action field.
			params.add(new BasicNameValuePair (UDID, PlatformProvider.getInstance(context).getTierPlatform().getUdid(context)));

			// Both parameters are logged unmasked, including the UDID.
			for (NameValuePair valuePair : params) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = "
						+ valuePair.getValue());
			}

			request.setEntity(new UrlEncodedFormEntity(params));
			
			execute(request, moongaFunctionResult);
			
		} catch (Exception e) {
			// Errors are logged and swallowed, and the result callback is not reached on this
			// path.
			Log.e(TAG, "Exception during remote registration execution", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {
		MoongaStatus status = null;

		if (result.has(OK_LAZY_REGISTRATION)) {
			status = new MoongaStatus(StatusCode.SUCCESS, 
					"RemoteRegistration.parseResponse");
			
		} else {
			status = new MoongaStatus(StatusCode.KO_LAZY_REGISTRATION, 
					"RemoteRegistration.parseResponse");
		}

		return status;
	}

}
