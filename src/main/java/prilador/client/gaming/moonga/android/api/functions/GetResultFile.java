/*
 * Downloads the result file from the location PlayBox holds and parses it through
 * PlayBox.parseResultFile. The parsed MoongaResult is returned under "MoongaResult" in a SUCCESS
 * status, or a KO status when parsing gives null.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;

public class GetResultFile extends MoongaFunction 
{
	
	private static final String TAG = "GetResultFile";
		
	
	public GetResultFile()
	{
		// The location is read once, when the object is built, so a later change in PlayBox needs
		// a new instance.
		super(PlayBox.getInstance().getResultLocation(), TAG);
	}//GetResultFile
	
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{

		try
		{
			HttpGet method = new HttpGet(getUrl());
			execute(method, functionResult);
		}//try
		catch (Exception exception)
		{
			Log.e(TAG, "Exception during result file download execution", exception);
		}//catch

	}//execute

	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		// The raw XML is logged after parsing, whatever the result.
		MoongaResult result = PlayBox.getInstance().parseResultFile(moongaResponse.getXmlContent());
		Log.i(TAG, moongaResponse.getXmlContent());
				
		/* KO case */
		if(result==null)
			return new MoongaStatus(MoongaStatus.StatusCode.KO, "GetResultFile.parseResponse: result file parsing error");
		
		/* Prepare the success status */
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetResultFile.parseResponse");
		status.addParameter("MoongaResult", result);
				
		return status;

	}//parseResponse

	
}//GetResultFile
