/*
 * Builds the language picker panel and tracks which chat room it has selected, reporting to a
 * RoomOberser. A language pick sets currentRoom, asks the observer to close the panel, then
 * restyles the three buttons; styling the selected one also sends handleLanRoomSwap, so the
 * observer hears of the swap after the close. The constructor runs the same restyle, so the
 * observer is told the starting room while the panel is still being built. Callers place the view
 * from getView into their own layout.
 */
package prilador.client.gaming.moonga.android.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;

public class LanguageRoom implements View.OnClickListener
{

	
	private View lanRoomView 				= null;
	private int 			currentRoom 		= ChatManager.ROOM_ENGLISH;
	private Button 			btn_EN 				= null;
	private Button 			btn_FR 				= null;
	private Button			btn_JA				= null;
	private Button			btn_COLSE 			= null;
	private RoomOberser		roomOberser			= null;


	/**
	 * Loaded once in the constructor and shared by all three language buttons.
	 */
	private Drawable	selectedDrawable 		= null; 
	private Drawable	unSelecteDrawable 		= null;


	/**
	 * join becomes the starting room; a value other than the three ROOM_ constants leaves every
	 * button unselected and sends no swap notice.
	 */
	public LanguageRoom(Context context, RoomOberser roomOberser, int join) 
	{
		this.roomOberser = roomOberser;
		this.currentRoom = join;
		selectedDrawable =  AndroidResources.getDrawable(context.getResources(), R.drawable.buttongold);
		unSelecteDrawable = AndroidResources.getDrawable(context.getResources(), R.drawable.button);

		// Inflated without a parent, so the caller decides where the panel is attached.
		lanRoomView = LayoutInflater.from(context).inflate(R.layout.language_panel,null);

		btn_COLSE = (Button) lanRoomView.findViewById(R.id.language_close);
		btn_EN = (Button) lanRoomView.findViewById(R.id.language_english);
		btn_FR = (Button) lanRoomView.findViewById(R.id.language_french);
		btn_JA = (Button) lanRoomView.findViewById(R.id.language_japanese);

		btn_EN.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btn_FR.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btn_JA.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));

		init();
	}

	private void init()
	{

		btn_COLSE.setOnClickListener(this);
		btn_EN.setOnClickListener(this);
		btn_FR.setOnClickListener(this);
		btn_JA.setOnClickListener(this);

		refreshButtons();
	}

	public int getCurrentRoom()
	{
		return currentRoom;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.language_close:
			// closing keeps the current selection, so no refresh
			roomOberser.handleClose();
			return;
		case R.id.language_english:
			currentRoom = ChatManager.ROOM_ENGLISH;
			roomOberser.handleClose();
			break;
		case R.id.language_french:
			currentRoom = ChatManager.ROOM_FRENCH;
			roomOberser.handleClose();
			break;
		case R.id.language_japanese:
			currentRoom = ChatManager.ROOM_JAPANESE;
			roomOberser.handleClose();
			break;
		}
		// Reached by the three language buttons, and by any other id, which restyles with the room
		// unchanged and so notifies the observer of the same room again.
		refreshButtons();
	}

	private void refreshButtons()
	{
		refreshButton(ChatManager.ROOM_ENGLISH, btn_EN);
		refreshButton(ChatManager.ROOM_FRENCH, btn_FR);
		refreshButton(ChatManager.ROOM_JAPANESE, btn_JA);
	}

	/**
	 * Each room is compared with currentRoom on its own, so at most one button ends up selected
	 * per refresh.
	 */
	private void refreshButton(int room, Button button)
	{
		if(getCurrentRoom() == room)
			selectButton(button);
		else
			unSelectButton(button);
	}


	
	private void unSelectButton(Button button) 
	{
		if(button != null)
		{
			button.setBackgroundDrawable(unSelecteDrawable);
			button.setTextColor(0xffeecb6d);
		}
	}
	
	
	private void selectButton(Button button) 
	{
		if(button!=null)
		{
			button.setBackgroundDrawable(selectedDrawable);
			button.setTextColor(0xff000000);
			// Runs only for the button matching currentRoom, so each refresh sends at most one
			// swap notice.
			roomOberser.handleLanRoomSwap(currentRoom);
		}
	}

	public View getView() 
	{
		return lanRoomView;
	}

	public interface RoomOberser 
	{
		void handleClose();
		void handleLanRoomSwap(int currentRoom);
	}

}
