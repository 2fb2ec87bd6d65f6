package prilador.client.gaming.moonga.android.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat room, one "login(time): text" a row, oldest first. It shows the room's own
 * list, so messages added to it appear after notifyDataSetChanged.
 */
public class ChatMessageViewAdapter extends BaseAdapter
{
	private Context context = null;
	private List<String> messages = new ArrayList<String>();

	public ChatMessageViewAdapter(Context context)
	{
		this.context = context;
	}

	public void setMessages(List<String> messages)
	{
		this.messages = messages;
	}

	public int getCount()
	{
		return messages.size();
	}

	public Object getItem(int position)
	{
		return messages.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
		row.setText(messages.get(position));
		return row;
	}
}
