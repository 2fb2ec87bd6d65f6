/*
 * Downloads an XML plist from the given url and hands its content, with the stored context, to
 * CardManager's parsePlist. The status is SUCCESS whenever parsing returns, because parsePlist's
 * outcome is not checked.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class GetPlist extends MoongaFunction
{

	private static final String TAG = "GetPlist";
	
	/**
	 * Kept only to be passed to parsePlist.
	 */
	private Context context = null;
	
	
	
	public GetPlist(Context context, String url)
	{
		super(url, TAG);
		
		this.context = context;
		
	}//GetPlist
	
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			HttpGet method = new HttpGet(getUrl());
			execute(method, functionResult);
		}//try
		catch(Exception exception)
		{
			// Failures are only logged; functionResult is not called.
			Log.e(TAG, "Exception during plist download execution", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{

		CardManager.getInstance().parsePlist(context, moongaResponse.getXmlContent());
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetPlist.parseResponse");
		
	}//parseResponse

	
}//GetPlist
