/*
 * Fetches the current game state for the duel identified by the PlayBox dlci and lets PlayBox
 * parse it. The dlci is sent as a URL query parameter on a GET request. parseResponse logs any
 * exception from parsePlayBox and still returns SUCCESS, so a parse failure shows only in the log.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class EngineGame extends MoongaFunction {
	private static final String TAG = "EngineGame";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "engine.game.php?";
	private static final String DLCI = "dlci";

	public EngineGame() {
		super(FUNCTION, TAG);
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try {
			String url = getUrl() + DLCI + "=" + PlayBox.getInstance().getDlci();
			HttpGet get = new HttpGet(url);
			execute(get, managerCallback);
		} catch (Exception e) {
			Log.e(TAG, "Exception during engine game execution", e);
		}
	}

	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		try {
			PlayBox.getInstance().parsePlayBox(moongaResponse);
		} catch (Exception e) {
			Log.e(TAG, "EngineGame.parseResponse: exception during play box parsing", e);
		}
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "EngineGame.parseResponse");
	}
}
