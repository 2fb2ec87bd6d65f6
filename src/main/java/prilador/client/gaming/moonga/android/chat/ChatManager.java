/*
 * Keeps an in-memory message history for each of three chat rooms and merges newly fetched batches
 * into it without repeating messages already held. All state is static, so every caller shares the
 * histories, the single list adapter and the count from the last merge; getAddedSize reads that
 * count after filterMessages.
 */
package prilador.client.gaming.moonga.android.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.R;

public class ChatManager
{

	public static final int ROOM_ENGLISH = 3;
	public static final int ROOM_FRENCH = 1;
	public static final int ROOM_JAPANESE = 4;
	

	/**
	 * Keys are only the three ROOM_ constants, each filled with an empty list by the static block;
	 * each list runs oldest message first.
	 */
	private static Map<Integer, List<String>>   roomsMessages       = new HashMap<Integer, List<String>>();
	private static ChatMessageViewAdapter      chatMessageViewAdapter = null;
	/**
	 * One value for all rooms: the number appended by the most recent filterMessages call,
	 * whichever room it was for.
	 */
	private static int                         addedSize              = 0;

	static
	{
		roomsMessages.put(ROOM_ENGLISH, new ArrayList<String>());
		roomsMessages.put(ROOM_FRENCH, new ArrayList<String>());
		roomsMessages.put(ROOM_JAPANESE, new ArrayList<String>());
	}

	/**
	 * Expects news ordered newest first and room to be a ROOM_ constant. News is scanned until it
	 * meets the room's last stored message, and what came before is appended in reverse. Example:
	 * stored a,b,c and news e,d,c,b gives added e,d, appended as d then e, addedSize 2; if c is
	 * absent, all of news is appended.
	 */
	public static void filterMessages(List<String> news, int room)
	{
		if(roomsMessages.get(room).isEmpty())
		{
			for(int i=news.size()-1; i>=0; i--)
				roomsMessages.get(room).add(news.get(i));
			addedSize = news.size();
		}
		else
		{
			String compStr = roomsMessages.get(room).get(roomsMessages.get(room).size() - 1);
			List<String> added = new ArrayList<String>();
			for(int i=0; i<news.size(); i++)
			{
				Log.i("Comp","compare: "+compStr+"-"+i+"-"+news.get(i));
				if(news.get(i).equals(compStr))
				{
					break;
				}else{
					added.add(news.get(i));
				}
			}
			addedSize = added.size();
			Log.i("Size","size: "+addedSize);	
			for(int s=added.size()-1; s>=0; s--)
				roomsMessages.get(room).add(added.get(s));
		}
		
	}
	
	public static void clearMessages(int room)
	{
		roomsMessages.get(room).clear();
		Log.i("Clear","size: "+roomsMessages.get(room).size());
	}

	/**
	 * The adapter is built once with the first context given, then only pointed at the requested
	 * room's list.
	 */
	public synchronized static ChatMessageViewAdapter getMessageViewAdapter(Context context, int room)
	{
		if(chatMessageViewAdapter == null)
			chatMessageViewAdapter = new ChatMessageViewAdapter(context);
		chatMessageViewAdapter.setMessages(roomsMessages.get(room));
		return chatMessageViewAdapter;
	}

	public static int getAddedSize() {
		return addedSize;
	}
	
	public static int getRoomNameResourceId(int room)
	{
		switch(room)
		{
		case ROOM_ENGLISH:
			return R.string.english;
		case ROOM_JAPANESE:
			return R.string.japanese;
		case ROOM_FRENCH:
			return R.string.french;
		}
		// A room outside the three constants gets -1 instead of a string resource id.
		return -1;
	}
}
