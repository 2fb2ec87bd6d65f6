/*
 * Starts or stops a speed search for a game through a GET request whose query names the API
 * version, and records on PlayBox the game identifiers the server sends back. With stop false the
 * call searches. With stop true it adds action=stop and counts as successful only if the server
 * confirms with SCANNING KILLED. Results are written to the shared PlayBox singleton, where later
 * code reads the dlci and match id.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class SearchGame extends MoongaFunction {

	private static final String TAG = "SearchGame";

	/**
	 * Ends with '?' so that the pairs appended in execute read as a query string.
	 */
	private static final String FUNCTION = "dl.tran.speedsearch.php?";

	private static final String STOP = "stop";
	private static final String ACTION = "action";

	private static final String DLCI = "DLCI";

	private static final String GAME_ID = "ID";
	
	private static final String JOINED = "JOINED";
	private static final String DL_CREATED = "DL CREATED";
	private static final String KO_UNEXISTING_GAMECODE = "KO_UNEXISTING_GAMECODE";
	private static final String INVALID_GAME_CODE = "INVALID_GAME_CODE";
	private static final String PRIVATE_GAME_CODE = "PRIVATE_GAME_CODE";
	private static final String SCANNING_KILL = "SCANNING KILLED";
	private boolean stop = false;

	public SearchGame(boolean stop) {
		super(FUNCTION, TAG);
		this.stop = stop;
	}

	@Override
	public void execute(MoongaFunctionResult moongaFunctionresult) {

		try {
			// For example, with stop true this gives getUrl() followed by
			// API=API_VERSION&action=stop.
			String completeFuction =  getUrl() + API + "=" + API_VERSION;
			
			if (stop) {
				completeFuction += "&" + ACTION + "=" + STOP;
			}

			HttpGet request = new HttpGet(completeFuction);

			execute(request, moongaFunctionresult);

		} catch (Exception e) {
			Log.e(TAG, "Exception during search game execution", e);
		}

	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse result) {

		// The three checks are independent. If both DL CREATED and JOINED are present, the JOINED
		// value is written last and remains the dlci.
		if (result.has(DL_CREATED)) {
			PlayBox.getInstance().setDlci(result.getNextParameter(GAME_ID));
		}

		if (result.has(JOINED)) {
			PlayBox.getInstance().setDlci(result.getNextParameter(DLCI));
		}
		
		// The match id is the parameter that follows the PRIVATE_GAME_CODE marker.
		if (result.has(PRIVATE_GAME_CODE)) {
			PlayBox.getInstance().setMatchId(result.getNextParameter(PRIVATE_GAME_CODE));
		} 
		
		// A search request gets SUCCESS whatever the reply. For example, stop true with a reply
		// lacking SCANNING KILLED gives KO.
		if (stop && !result.has(SCANNING_KILL)) {		
			return new MoongaStatus(StatusCode.KO,	"SearchGame.parseResponse");
				
		} else {
			return new MoongaStatus(StatusCode.SUCCESS, "SearchGame.parseResponse");		
		}

	}
}
