/*
 * Builds the deck menu screen: five small card images for the player's playing deck, plus buttons
 * that lead to the card collection, the card shop and the market. getView builds the layout
 * through onCreate. init then sets option 3, asks the server for the deck and slides the views in.
 * The touch and click listeners on this same instance send the player to another screen or to a
 * zoomed card view. Each target screen gets this view as its parent.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.market.MoongaMarket;
import prilador.client.gaming.moonga.android.shop.MoongaShop;

public class MenuDeck extends AbstractView implements View.OnTouchListener, View.OnClickListener{
	private static final String TAG = "MoongaDeck";
	private Button btnCollection = null;
	private Button btnShop = null;
	private Button btnMarket = null;
	private MenuActivity context = null; 
	private DeckContainer deckContainer = null;
	private View deckView = null;
	
	/**
	 * The constructor only stores the activity and builds no view. init and the listeners use
	 * fields that onCreate sets, so getView must run before them.
	 */
	public MenuDeck(MenuActivity _context,AbstractView parent) {
		super(parent);
		this.context = _context;
	}

	public void onCreate() {
		deckView = LayoutInflater.from(context).inflate(R.layout.menu_deck, null);
		
		deckContainer = (DeckContainer) deckView.findViewById(R.id.deck_container);
		// Card views get ids 1 to 5 in slot order: four attack spells, then the support spell.
		// onClick reads these ids back to choose the card to zoom.
		deckContainer.addView(createCardImage(context,1,
				PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1()));
		deckContainer.addView(createCardImage(context,2,
				PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2()));
		deckContainer.addView(createCardImage(context,3,
				PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3()));
		deckContainer.addView(createCardImage(context,4,
				PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4()));
		deckContainer.addView(createCardImage(context,5,
				PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell()));

		deckView.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.bgcards));
		
		btnCollection = (Button) deckView.findViewById(R.id.btn_collection);
		btnShop = (Button) deckView.findViewById(R.id.btn_cardshop);
		btnMarket = (Button) deckView.findViewById(R.id.deck_market);
		
		btnCollection.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		btnShop.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		btnMarket.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));

		btnCollection.setOnTouchListener(this);
		btnShop.setOnTouchListener(this);
		btnMarket.setOnTouchListener(this);
	}

	private MoongaCardImage createCardImage(Context _context,int _id,Card _card) { 
		MoongaCardImage cardImage = new MoongaCardImage(_context);
		cardImage.setId(_id);
		cardImage.setSmallCardImage(_card);
		cardImage.setOnClickListener(this);
		return cardImage;
	}
	
	/**
	 * Acts only on ACTION_UP, after the finger lifts. The shop and collection buttons get their
	 * background reset before the screen changes; the market button does not. Returning false
	 * leaves the event unconsumed, so the button's own touch handling still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) { 
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.btn_cardshop:
				btnShop.setBackgroundResource(R.drawable.button3);
				gotoShop();
				break;
			case R.id.btn_collection:
				btnCollection.setBackgroundResource(R.drawable.button);
				gotoCardsCollection(0);
				break;
			case R.id.deck_market:
				gotoCardsMarket();
				break;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void init() {
		context.setOptions(3);
		// Only a failed deck reply has an effect. A NO_SESSION status starts a new login; success
		// and other errors are ignored.
		MoongaAPI.getInstance().deck(context, deckResult);
		playViewsAnimation();
	}

	private MoongaFunctionResult deckResult = new MoongaFunctionResult() {
		@Override
		public void functionSucceeded(MoongaStatus message) {
		}
		@Override
		public void functionFailed(MoongaStatus errorCode) {
			if (errorCode.getStatusCode()==MoongaStatus.StatusCode.NO_SESSION) {
				LoginProcess loginProcess = new LoginProcess();
				loginProcess.login(context);
			}
		}
	};
	
	private void playViewsAnimation(){
		deckContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_right_to_0));
		btnCollection.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_right_to_0));
		btnShop.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_left_to_0));
		btnMarket.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_up_to_0));
	}

	private void gotoShop(){
		MoongaShop shop = new MoongaShop(context,this,0);
		context.setContentView(shop);
	}
	
	private void gotoCardsMarket(){
		MoongaMarket market = new MoongaMarket(context,this);
		context.setContentView(market);
	}
	
	private void gotoCardsCollection(int index){
		MoongaCollection collection = new MoongaCollection(context,index,this);
		context.setContentView(collection);
	}
	
	@Override
	public View getView() { 
			// Runs onCreate on every call, so each call inflates a new layout and replaces the
			// fields that init and the listeners use.
			onCreate();
		return deckView;
	}

	@Override
	public void onDestroy() { 
		context.dismissBottomMenu();
	}

	private void startDeckShow(int viewID) {
		List<Card> cards = new ArrayList<Card>();
		Card[] cardArray = PlayBox.getInstance().getPlayer().getPlayingDeck().toCardArray();
		for (int i = 0; i < cardArray.length; i++) {
			cards.add(cardArray[i]);
		}
		ZoomCard zoomCards=new ZoomCard(context,cards, ZoomCard.GOTOCOLLECTION);
		// Ids start at 1 but the zoom index starts at 0, so tapping card id 3 opens the list at
		// index 2.
		zoomCards.onShow(viewID - 1,this);
	}

	@Override
	public void onClick(View v) { 
		// Ids outside 1 to 5 are ignored, so only the five card images start the zoom.
		if(v.getId()>0&&v.getId()<6){
			startDeckShow(v.getId());
		}
	}
	
}
