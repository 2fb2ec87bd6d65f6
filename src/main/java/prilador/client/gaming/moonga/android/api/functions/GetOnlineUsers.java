package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

/**
 * Reads how many players are online.
 */
public class GetOnlineUsers extends MoongaFunction
{
	private static final String TAG = "GetOnlineUsers";
	private static final String FUNCTION = "mmo.getOnlineUsers.php";
	
	private static final String ONLINE_PLAYERS = "ONLINE PLAYERS";
	
	public GetOnlineUsers() 
	{
		super(FUNCTION, TAG);		
	}//GetOnlineUsers
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			
			/* Prepare the HTTP get method */
			HttpGet method = new HttpGet(getUrl());
			
			/* Do the request*/
			execute(method, functionResult);
				
		}//try
		catch(Exception exception)
		{
			// Only logged; functionResult is not called here.
			Log.e(TAG, "Exception during getting online users", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		/* KO case */
		if(!moongaResponse.has(ONLINE_PLAYERS))
		{
			/* Prepare the success status */
			// A missing count still gives SUCCESS, but without the ONLINE_PLAYERS parameter, so
			// callers must check for it.
			return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetOnlineUsers.parseResponse: no number found");
		}//if
		
		/* Prepare the success status */
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetOnlineUsers.parseResponse");
		
		String numberOfOnlineUsers = moongaResponse.getNextParameter(ONLINE_PLAYERS);
		// The count is passed on as the raw string and is not parsed.
		status.addParameter("ONLINE_PLAYERS", numberOfOnlineUsers);		
		return status;

	}//parseResponse

}//GetOnlineUsers
