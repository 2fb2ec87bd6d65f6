/*
 * Handler that shows a message from message code 1 as a dialog on the current activity; other
 * codes are ignored.
 */
package prilador.client.gaming.moonga.android;

import android.os.Handler;
import android.os.Message;

import prilador.client.gaming.moonga.android.api.MoongaAPI;

public class MoongaHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			MoongaAPI.getInstance().getCurrentActivity().inform((String)msg.obj);
			break;
		}
	}
}
