/*
 * Shows a dialog with a gallery of the given cards, opened at a chosen position, and one button
 * whose action depends on the event type passed to the constructor: close only, swap the selected
 * card into a deck slot, or open the card collection. onShow builds the view and shows the dialog.
 * As the gallery selection changes, onItemSelected records the selected index and, in swap mode,
 * updates a detail line and enables or greys the button. A click dismisses the dialog and then
 * runs the mode's action for the recorded index, but only while the last selection allowed a
 * response.
 */
package prilador.client.gaming.moonga.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;

public class ZoomCard implements AdapterView.OnItemSelectedListener{
	/**
	 * Event types chosen at construction; they decide the button text and what a click does.
	 */
	public static final int NOTHING         = 0;
	public static final int SWAPCARD        = 1;
	public static final int GOTOCOLLECTION  = 2;
	
	private MoongaGallery gallery = null;
	private LinearLayout linearLayout = null;
	private Button btn = null;
	private TextView details = null;
	private Dialog dialog = null;
	/**
	 * Index into cards of the gallery's current selection, set by onItemSelected and 0 until the
	 * first selection arrives.
	 */
	private int cardSlot = 0;
	/**
	 * Deck slot number sent with a swap and shown in the detail text; only the four-argument
	 * constructor sets it, so other constructors leave slot 0.
	 */
	private int cardIndexToSwap = 0;
	private int eventType = NOTHING;
	private MenuActivity context = null;
	private List<Card> cards = null;
	/**
	 * Cleared in swap mode when the selected card cannot go into the deck; clicks are ignored
	 * while false, and in the other modes it stays true.
	 */
	private boolean isCanResponse = true;
	
	public ZoomCard(MenuActivity context, List<Card> cardList){
		this.context = context;
		this.cards = cardList;
	}
	
	public ZoomCard(MenuActivity context, List<Card> cardList, int event){
		this.context = context;
		this.cards = cardList;
		eventType = event;
	}
	
	public ZoomCard(MenuActivity context, List<Card> cardList, int event, int cardIndex){
		this.context = context;
		this.cards = cardList;
		eventType = event;
		cardIndexToSwap = cardIndex;
	}
	
	/**
	 * Builds the content before showing, so the gallery, button and detail text exist before any
	 * selection or click; the window animation is applied after show.
	 */
	public void onShow(int position, final AbstractView parent){
		dialog = new Dialog(context, R.style.Dialog_NoTitle);
		dialog.setContentView(buildView(context, position, parent));
		dialog.show();
		dialog.getWindow().setWindowAnimations(R.style.window_right_horizontal_move);
	}
	
	private View buildView(Context context, int position, final AbstractView parent){
		View 	 view 	 		= LayoutInflater.from(context).inflate(R.layout.card_zoom, null);

		gallery		 	 = new MoongaGallery(context);
		// Gallery cells take the image size reported by MoongaActivity, with no spacing between
		// cards.
		gallery.setLayoutParams(new Gallery.LayoutParams(MoongaActivity.getImageWidth(), MoongaActivity.getImageHeight()));
		gallery.setSpacing(0);
		
		linearLayout = (LinearLayout) view.findViewById(R.id.zoomcard_content);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(gallery);
		
		btn		 	 = (Button) view.findViewById(R.id.show_btnadd);
		details      = (TextView) view.findViewById(R.id.show_textisindeck);
		
		ImageAdapter viewAdapter = new ImageAdapter(context);
		
		/* Set Font Style For All Text In This Layout */
		btn.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		details.setTypeface(FontStyle.getKoriganBoldStyle(context, "fonts/koriganitcstd_bold.otf"));
		
		setBtnText();
		// Positions reported by the gallery are used as indices into cards, so the adapter is
		// given that same list.
		viewAdapter.setCardArray(cards);
		gallery.setAdapter(viewAdapter);
		gallery.setSelection(position);
		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				// Clicks do nothing while the current selection has blocked a response.
				if (isCanResponse){
					handleEvent(parent);
				}
			} 
		});
		gallery.setOnItemSelectedListener(this);
		return view;
	}
	
	/**
	 * An event type outside the three constants leaves the button with its layout text.
	 */
	private void setBtnText(){
		switch (eventType){
		case NOTHING       : 
			btn.setText(AndroidResources.getString(context.getResources(), R.string.close));
			break;
		case SWAPCARD      :
			btn.setText(AndroidResources.getString(context.getResources(), R.string.btn_done));
			break;
		case GOTOCOLLECTION:
			btn.setText(AndroidResources.getString(context.getResources(), R.string.btn_change));
			break;
		}
	}
	
	/**
	 * Dismisses the dialog first, then runs the mode's action using the card at cardSlot; NOTHING
	 * only closes.
	 */
	private void handleEvent(final AbstractView parent){
		if (dialog != null & dialog.isShowing()){
			dialog.dismiss();
		}
		
		switch (eventType){
		case NOTHING:
			break;
		case SWAPCARD:
			swapCardInDeck();
			break;
		case GOTOCOLLECTION:
			gotoCardsCollection(parent);
			break;
		}
	}
	
	/**
	 * Shows a progress box, then asks the API to put the selected card's id into slot
	 * cardIndexToSwap, sent as text. Success closes the box and goes back as if Back were pressed;
	 * failure closes it and shows an error dialog.
	 */
	private void swapCardInDeck(){
		ProgressBox.show(context, R.layout.progress_box, "Moonga", 
				AndroidResources.getString(context.getResources(), R.string.swap_your_card), false);
		
		MoongaFunctionResult result = new MoongaFunctionResult() {
			
			@Override
			public void functionSucceeded(MoongaStatus status) {
				ProgressBox.close();
				ZoomCard.this.context.onBackPressed();
			}
			
			@Override
			public void functionFailed(MoongaStatus status) {
				ProgressBox.close();
				DialogBox.show(context, "Moonga", "Sorry, you failed to swap your card in deck", 
						AndroidResources.getString(context.getResources(), R.string.ok), null, null);
			}
		};
		MoongaAPI.getInstance().modifyDeck(cards.get(cardSlot).getId(), String.valueOf(cardIndexToSwap), result);
	}
	
	/**
	 * Replaces the activity's content with the collection view, passing the selected index plus
	 * one, so the first card gives 1.
	 */
	private void gotoCardsCollection(AbstractView parent){
		MoongaCollection collection = new MoongaCollection(context, cardSlot+1, parent);
		context.setContentView(collection);
	}
	
	/**
	 * Only in swap mode: a card already in the playing deck, or one at evolve level "2" or "3",
	 * gets an explanation and blocks the button; any other card gets the change text plus the slot
	 * number, so slot 3 appends " 3".
	 */
	private void setDetailText(){
		if (eventType == SWAPCARD){
			String textForDetail = "";
			if (PlayBox.getInstance().getPlayer().getPlayingDeck().containsCard(cards.get(cardSlot))){
				textForDetail = AndroidResources.getString(context.getResources(), R.string.text_cardondeck);
				isCanResponse = false;
			} else {
				if (cards.get(cardSlot).getEvolveLevel().equals("2") || cards.get(cardSlot).getEvolveLevel().equals("3")){
					textForDetail = AndroidResources.getString(context.getResources(), R.string.evolution_highlevel_cardnot_addtodeck);
					isCanResponse = false;
				} else {
					textForDetail =  AndroidResources.getString(context.getResources(), R.string.text_changecard) + " " + cardIndexToSwap;
					isCanResponse = true;
				}
			}
			details.setText(textForDetail);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The order matters: setDetailText reads cardSlot and sets isCanResponse, which
		// setBtnResponseState then reads.
		cardSlot = position;
		setDetailText();
		setBtnResponseState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Uses the disabled background and dark text when responses are blocked, and the normal button
	 * look otherwise.
	 */
	private void setBtnResponseState(){
		if (isCanResponse == false){
			btn.setTextColor(0xff333300);
			btn.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.longbtn_disable));
		} else {
			btn.setTextColor(0xffd9b662);
			btn.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button2));
		}
	}

}
