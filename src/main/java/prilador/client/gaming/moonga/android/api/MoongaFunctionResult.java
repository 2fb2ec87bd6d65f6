/*
 * Callback pair through which API calls report a MoongaStatus, one method for success and one for
 * failure.
 */
package prilador.client.gaming.moonga.android.api;

import prilador.client.gaming.moonga.android.MoongaStatus;

/***********************************************************
* Moonga API interface for function results
***********************************************************/
public interface MoongaFunctionResult {
	void functionSucceeded(MoongaStatus status);
	void functionFailed(MoongaStatus status);
}
