/*
 * Asks the server to play or concede the current duel with a GET that carries PlayBox's duel id
 * and the API version, then hands a successful reply to PlayBox to parse. The base class runs the
 * request off the main thread and calls parseResponse only when the transfer succeeded.
 */
package prilador.client.gaming.moonga.android.api.functions;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class PlayDuel extends MoongaFunction {
	
	private static final String TAG = "PlayDuel";
	private static final String FUNCTION = "ajax_playduel.php?";
	private static final String DLCI = "dlci";
	private static final String CONCEDE = "concede";

	public PlayDuel() {
		super(FUNCTION, TAG);
	}

	public PlayDuel(String tag) {
		super(FUNCTION, tag);
	}

	public void execute(MoongaFunctionResult functionResult, boolean concede) {
		try {
			// For duel id 42 this appends "ajax_playduel.php?dlci=42&api=1" to the base address,
			// and concede adds "&concede=true".
			String url = getUrl() + DLCI + "=" + PlayBox.getInstance().getDlci() + "&" + API + "=" + API_VERSION;
			if (concede) {
				url += "&" + CONCEDE + "=true";
			}
			HttpGet get = new HttpGet(url);
			execute(get, functionResult);
		} catch (Exception e) {
			Log.e(TAG, "Exception during play duel execution", e);
		}
	}
	
	@Override
	public void execute(MoongaFunctionResult functionResult) {
		// The plain call never concedes.
		execute(functionResult, false);
	}

	@Override
	public MoongaStatus parseResponse(MoongaResponse response) {
		try {
			PlayBox.getInstance().parsePlayDuel(response);
		} catch (Exception e) {
			Log.e(TAG, TAG+".parseResponse: exception during play duel parsing", e);
			// A parse failure turns a successful transfer into KO, so the caller gets
			// functionFailed instead of functionSucceeded.
			return new MoongaStatus(StatusCode.KO, TAG+".parseResponse", e);
		}
		return new MoongaStatus(StatusCode.SUCCESS, TAG+".parseResponse");
	}

}
