/*
 * Drives the chat endpoint in one of three modes, chosen by the action string given at
 * construction: fetching a room's messages, sending a message, or listing rooms. Callers set the
 * room id and message through the setters before execute, which adds only the fields that action
 * needs to the form body. parseResponse dispatches on the same action, so one instance parses only
 * replies to its own kind of request. Fetched messages are formatted and handed to
 * ChatManager.filterMessages with the room id, while the room list is returned in the status as a
 * map.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.chat.ChatManager;

public class Chat extends MoongaFunction {
	private static final String TAG = "Chat";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "api.chat.php";
	public static final String ACTION_SEND = "send";
	public static final String ACTION_GET = "get";
	public static final String ACTION_VIEWROOMS = "viewRooms";
	private static final String ACTION = "action";
	private static final String ROOM = "room";
	private static final String MESSAGE = "message";
	
	private int roomId = 0;
	private String action = "";
	private String message = "";
	
	public Chat(String action) {
		// The name gets the action as a suffix, for example Chat.get, which also tags this
		// instance's log lines.
		super(FUNCTION, TAG + "." + action);
		this.action = action;
	}
	
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void execute(MoongaFunctionResult managerCallback) {
		HttpPost post = new HttpPost(getUrl());
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(ACTION, action));
		
		// Actions are compared by reference, so the action must be one of the ACTION_ constants
		// itself. viewRooms and any other value send only the action field.
		if (action == ACTION_GET) {
			nameValuePairs.add(new BasicNameValuePair(ROOM, String.valueOf(roomId)));
		} else if (action == ACTION_SEND) {
			// Uri.encode percent-encodes the text, and the form entity then encodes the result
			// again.
			String encodedMessage = Uri.encode(message);
			nameValuePairs.add(new BasicNameValuePair(ROOM, String.valueOf(roomId)));
			nameValuePairs.add(new BasicNameValuePair(MESSAGE, encodedMessage));
		}
		
		for (NameValuePair valuePair : nameValuePairs) {
			Log.i(TAG+"."+action, "Parameter: " + valuePair.getName() + " = " + valuePair.getValue());
		}
				
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {}
		
		execute(post, managerCallback);
	}

	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		// Any action other than get or send, including viewRooms, is parsed as a room list.
		return action == ACTION_GET ? parseGetMessages(moongaResponse)
				                       : action == ACTION_SEND ? parseSendMessages(moongaResponse)
				                    	   : parseViewRooms(moongaResponse);
	}
	
	private MoongaStatus parseGetMessages(MoongaResponse moongaResponse) {
		String nextMessage;
		String parsedMessage;
		MoongaStatus ret;
		List<String> readMessages = new ArrayList<String>();
		if (moongaResponse.has(MESSAGE)) {
			ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "");
			while ((nextMessage = moongaResponse.getNextParameter(MESSAGE)) != null) {
				try {
					// Each message takes three successive values: the first is trimmed, the second
					// is shown in parentheses, and the third is URL-decoded and trimmed. For
					// example, 'bob ', '12:00', 'hi%20there' becomes 'bob(12:00): hi there'.
					parsedMessage = nextMessage.trim() + "(" + moongaResponse.getNextParameter(MESSAGE) + "): " + URLDecoder.decode(moongaResponse.getNextParameter(MESSAGE), "UTF-8").trim();
					readMessages.add(parsedMessage);
				} catch (UnsupportedEncodingException e) {}
			} 
			
			ChatManager.filterMessages(readMessages, this.roomId);
		} else {
			ret = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "");
		}
		
		return ret;
	}
	
	private MoongaStatus parseViewRooms(MoongaResponse moongaResponse) {
		MoongaStatus ret;
		Map<String, String> roomIds = new HashMap<String, String>();
		if (moongaResponse.has(ROOM)) {
			ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "");
			String roomId;
			while ((roomId = moongaResponse.getNextParameter(ROOM)) != null) {
				// Values come in id/name pairs; if an id repeats, the map keeps the last name.
				roomIds.put(roomId, moongaResponse.getNextParameter(ROOM));
			}
			
			ret.addParameter("roomIds", roomIds);
		} else {
			ret = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "");
		}
		
		return ret;
	}

	private MoongaStatus parseSendMessages(MoongaResponse moongaResponse) {
		MoongaStatus ret;
		if (moongaResponse.has("MESSAGE SENT")) {
			ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "");
		} else {
			ret = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "");
		}
		
		return ret;
	}
}
