/*
 * Concedes the current duel by running the inherited PlayDuel request with its boolean argument
 * set to true.
 */
package prilador.client.gaming.moonga.android.api.functions;

import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class ConcedeGame extends PlayDuel {
	private static final String TAG = "ConcedeGame";
	
	public ConcedeGame() {
		super(TAG);
	}

	public void execute(MoongaFunctionResult managerCallback) {
		execute(managerCallback, true);
	}
}
