/*
 * Builds the duel screen where each side's four attack-spell slots appear as image buttons beside
 * a user detail panel, and lets the player pick a card. A first touch on a card zooms it and
 * stores it in lastCardId. A second touch on the same unplayed player slot records that slot as
 * played and, when the game status is MUST_PLAY, switches to the card page. The turn callbacks
 * rotate the arrow and restart a CountDownTimer that drives the time bar, and round end, leaving
 * and card choice cancel that timer before changing page. The isGameUpdated flag, set under the
 * object lock by engineGameUpdate, gates both the sword highlight and the card choice.
 */
package prilador.client.gaming.moonga.android.duel;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.Grade;

/**
 * Duel selection view.
 *
 */
public class DuelSelect extends DuelView implements View.OnTouchListener{
	/** This class TAG, used for debug or error. */
	private static final String TAG = DuelSelect.class.getSimpleName();
	
	/**
	 * Player slot ids 1 to 4 serve as the button view ids set in createDeck, as switch keys in
	 * onTouch and startZoom, and as the value cardOptions stores through setPlayedCardSlot.
	 * freezePlayedCard compares them with getLastPlayedCardSlot, so they carry meaning to PlayBox
	 * as well as to the views.
	 */
	private static final int PLAYER_C1 = 1;
	private static final int PLAYER_C2 = 2;
	private static final int PLAYER_C3 = 3;
	private static final int PLAYER_C4 = 4;
	/**
	 * Opponent ids 5 to 8 are only used as view ids. onTouch maps them to -1 to -4 before passing
	 * them on, so startZoom and prepareCard see negative values for opponent cards.
	 */
	private static final int OPPENENT_C1 = 5;
	private static final int OPPENENT_C2 = 6;
	private static final int OPPENENT_C3 = 7;
	private static final int OPPENENT_C4 = 8;
	
	/**
	 * Created by createDeck, which onCreate calls once for each side before it sets the touch
	 * listeners; they stay null until then.
	 */
	private ImageButton playerC1 = null, playerC2 = null, playerC3 = null, playerC4 = null;
	private ImageButton opponentC1 = null, opponentC2 = null, opponentC3 = null, opponentC4 = null;
	private ProgressBar timeBar = null;
	
	private ImageView battleArrow = null;
	
	/**
	 * Each flag makes its turn callback act once. mustPlay and waitOpponent only switch turns
	 * while their flag is false, and within the code shown only init clears them again.
	 */
	private boolean isPlayerTurn = false, isOpponentTurn = false;
	
	/**
	 * Slot touched last: 1 to 4 for the player, -1 to -4 for the opponent, 0 for none. prepareCard
	 * compares it with a new touch to detect a second touch, and zoomClick and init reset it to 0.
	 */
	private int lastCardId = 0;
	
	private TextView whosTurns = null;
	
	/**
	 * setCardCanPlay and cardOptions read this under the object lock, and engineGameUpdate sets it
	 * under the same lock; init clears it.
	 */
	private Boolean isGameUpdated = false;
	
	/** Current context Activity. */
	private DuelActivity context = null;

	/** Main item container. */
	private View duelSelect = null;
	
	/**
	 * At most one countdown runs, because refreshPlayerTimeLeft cancels the previous one before
	 * starting another. Page changes also cancel it so its ticks stop writing to timeBar.
	 */
	private CountDownTimer refreshTimeProgress = null;
	
	/** Display duel selection view. */
	public DuelSelect(DuelActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		// onCreate needs context for inflation and every resource lookup, so it runs only after
		// context is stored.
		onCreate();
	}
	
	/** Duel selection view creation */
	public void onCreate() {
		// Inflated without a parent; getView returns this root so the caller can attach it.
		duelSelect = LayoutInflater.from(context).inflate(R.layout.duel_select, null);
		zoomCardLayout = (LinearLayout) duelSelect.findViewById(R.id.duelselect_battle_zoom);
		
		battleArrow = (ImageView) duelSelect.findViewById(R.id.duelselect_battle_arrow);
		
		whosTurns = (TextView) duelSelect.findViewById(R.id.duelselect_battle_turns);
		
		// Time Bar on top screen
		timeBar = (ProgressBar) duelSelect.findViewById(R.id.duelselect_battle_timebar);
		
		// One LayoutParams instance sized to a card image is shared by all eight card buttons.
		LayoutParams imageSize = new LayoutParams(DuelDeck.IMAGE_WIDTH,DuelDeck.IMAGE_HEIGHT);
		
		LinearLayout playerCards = (LinearLayout) duelSelect.findViewById(R.id.duelselect_playercards);
		playerCards.addView( createDeck(true, imageSize) );

		LinearLayout oppententCards = (LinearLayout) duelSelect.findViewById(R.id.duelselect_opponentcards);
		oppententCards.addView( createDeck(false, imageSize) );
		
		// These calls must follow both createDeck calls, since the buttons do not exist before.
		// onTouch tells the buttons apart by the ids set there.
		playerC1.setOnTouchListener(this);
		playerC2.setOnTouchListener(this);
		playerC3.setOnTouchListener(this);
		playerC4.setOnTouchListener(this);
		opponentC1.setOnTouchListener(this);
		opponentC2.setOnTouchListener(this);
		opponentC3.setOnTouchListener(this);
		opponentC4.setOnTouchListener(this);
		
		whosTurns.setTypeface(FontStyle.getAgrItalic(context, "fonts/agaramondpro_italic.otf"));
		
		duelSelect.findViewById(R.id.duelselect).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.bg_battle));
		duelSelect.findViewById(R.id.duelselect_battle_timebaempty).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.duel_timebar));
		// The menu button concedes the game through the activity.
		duelSelect.findViewById(R.id.duelselect_battle_menu).setOnClickListener(new View.OnClickListener(){
			/** {@inheritDoc} */
			public void onClick(View v) {
				context.concedeGame();				
			}		
		});
	}

	/** 
	 * Create player and opponent decks.
	 * @param isPlayerDeck Create player deck.
	 * @param imageSize Size of cards image to display.
	 * @return Deck.
	 */
	private DuelDeck createDeck(boolean isPlayerDeck, LayoutParams imageSize) {
		Drawable avatar = null;
		DuelDeck newDeck = new DuelDeck(context);
		// Each deck row fills the width and is one card image high.
		newDeck.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, DuelDeck.IMAGE_HEIGHT));
		
		int power = 0;
		int health = 0;
		Grade grade = null;
		
		// The player deck is aligned left with the connected avatar, and the opponent deck right
		// with the flag image. Grade, power and health come from PlayBox's player or opponent, and
		// the grade is looked up by grade name through MoongaAPI.
		if(isPlayerDeck) {
			newDeck.setGravity(Gravity.LEFT);
			avatar = AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.connected_avatar);
			grade = MoongaAPI.getInstance().getGrade(PlayBox.getInstance().getPlayer().getGradeName());
			power = PlayBox.getInstance().getPlayer().getPowerPoint();
			health = PlayBox.getInstance().getPlayer().getHealthPoint();
			
			playerC1 = new ImageButton(context);
			playerC1.setLayoutParams(imageSize);
			playerC1.setId(PLAYER_C1);

			playerC2 = new ImageButton(context);
			playerC2.setLayoutParams(imageSize);
			playerC2.setId(PLAYER_C2);

			playerC3 = new ImageButton(context);
			playerC3.setLayoutParams(imageSize);
			playerC3.setId(PLAYER_C3);

			playerC4 = new ImageButton(context);
			playerC4.setLayoutParams(imageSize);
			playerC4.setId(PLAYER_C4);	
		}
		else{
			newDeck.setGravity(Gravity.RIGHT);
			avatar = AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.unregistered_flag);
			grade = MoongaAPI.getInstance().getGrade(PlayBox.getInstance().getOpponent().getGradeName());
			power = PlayBox.getInstance().getOpponent().getPowerPoint();
			health = PlayBox.getInstance().getOpponent().getHealthPoint();
			
			opponentC1 = new ImageButton(context);
			opponentC1.setLayoutParams(imageSize);
			opponentC1.setId(OPPENENT_C1);

			opponentC2 = new ImageButton(context);
			opponentC2.setLayoutParams(imageSize);
			opponentC2.setId(OPPENENT_C2);

			opponentC3 = new ImageButton(context);
			opponentC3.setLayoutParams(imageSize);
			opponentC3.setId(OPPENENT_C3);

			opponentC4 = new ImageButton(context);
			opponentC4.setLayoutParams(imageSize);
			opponentC4.setId(OPPENENT_C4);		
		}
		
		// The user detail is added before the cards, so it comes first in the deck row.
		newDeck.addView(context.createUserDetail(avatar, grade, power, health));
		
		if(isPlayerDeck) {
			newDeck.addView(playerC1);
			newDeck.addView(playerC2);
			newDeck.addView(playerC3);
			newDeck.addView(playerC4);
		}
		else {
			newDeck.addView(opponentC1);
			newDeck.addView(opponentC2);
			newDeck.addView(opponentC3);
			newDeck.addView(opponentC4);
		}
		return newDeck;
	}
	
	/**
	 * Called from init. It redraws both decks' card images, dims the slots already played, and in
	 * TRAINING mode asks MoongaAPI to run the game engine.
	 */
	private void refreshView() {
		PlayBox.getInstance().getPlayer().getPlayingDeck().setAllBrackGroundImage(this);
		PlayBox.getInstance().getOpponent().getPlayingDeck().setAllBrackGroundImage(this);
		
		freezePlayedCard();
		
		if(MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING) {
			MoongaAPI.getInstance().engineGame();
		}
	}

	public  void freezePlayedCard() {
		// A player slot counts as played when its matrix entry holds a card other than
		// Card.EMPTY_CARD, or when it is the last played slot. For example,
		// getLastPlayedCardSlot() == 3 dims playerC3 even while matrix slot 3 is empty.
		if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell1().getId().compareTo(Card.EMPTY_CARD) != 0 ||
			PlayBox.getInstance().getPlayer().getLastPlayedCardSlot() == PLAYER_C1) {
			setCardPlayed(playerC1);
		}
		
		if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell2().getId().compareTo(Card.EMPTY_CARD) != 0 ||
		PlayBox.getInstance().getPlayer().getLastPlayedCardSlot() == PLAYER_C2) { 
			setCardPlayed(playerC2);
		}
		
		if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell3().getId().compareTo(Card.EMPTY_CARD) != 0 ||
		PlayBox.getInstance().getPlayer().getLastPlayedCardSlot() == PLAYER_C3) { 
			setCardPlayed(playerC3);
		}
		
		if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell4().getId().compareTo(Card.EMPTY_CARD) != 0 ||
		PlayBox.getInstance().getPlayer().getLastPlayedCardSlot() == PLAYER_C4) { 
			setCardPlayed(playerC4);
		}
		
		// Opponent slots are dimmed from the matrix alone, with no last-played check.
		if(PlayBox.getInstance().getOpponent().getPlayingDeckMatrix().getAttackSpell1().getId().compareTo(Card.EMPTY_CARD) != 0) {
			setCardPlayed(opponentC1);
		}
		
		if(PlayBox.getInstance().getOpponent().getPlayingDeckMatrix().getAttackSpell2().getId().compareTo(Card.EMPTY_CARD) != 0) {
			setCardPlayed(opponentC2);
		}
		
		if(PlayBox.getInstance().getOpponent().getPlayingDeckMatrix().getAttackSpell3().getId().compareTo(Card.EMPTY_CARD) != 0) {
			setCardPlayed(opponentC3);
		}
		
		if(PlayBox.getInstance().getOpponent().getPlayingDeckMatrix().getAttackSpell4().getId().compareTo(Card.EMPTY_CARD) != 0) {
			setCardPlayed(opponentC4);
		}
		
	}
	
	/**
	 * Only while the player has not picked a card (played slot 0), the opponent's chosen slot
	 * fades in from transparent over 3 seconds and repeats without end. A slot number outside 1 to
	 * 4 starts nothing.
	 */
	private void opponentCardPlayed(Integer opponentCardRef) {
		if( PlayBox.getInstance().getPlayer().getPlayedCardSlot() == 0) {
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(3000);
			animation.setRepeatCount(Animation.INFINITE);
			
			// Opponent slot numbers run from 1 to 4
			switch (opponentCardRef) {
				case 1: 
					opponentC1.startAnimation(animation);
					break;
				case 2: 
					opponentC2.startAnimation(animation);
					break;
				case 3: 
					opponentC3.startAnimation(animation);
					break;
				case 4: 
					opponentC4.startAnimation(animation);
					break;
			}
		}
	}

	/** {@inheritDoc} This method would display card in card list. */
	public void refreshCardImageDisplay(Integer idCard) {
		Card aCard;
		// Only slots whose card id equals idCard are redrawn, and null slots are skipped. If the
		// same id sits in several slots, each one is updated. intValue makes the boxed ids compare
		// by value rather than by reference.
		if ((aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1()) != null && idCard.intValue() == aCard.getId().intValue()) {
			playerC1.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2()) != null && idCard.intValue() == aCard.getId().intValue()) {
			playerC2.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3()) != null && idCard.intValue() == aCard.getId().intValue()) {
			playerC3.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4()) != null && idCard.intValue() == aCard.getId().intValue()) {
			playerC4.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell1()) != null && idCard.intValue() == aCard.getId().intValue()) {
			opponentC1.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell2()) != null && idCard.intValue() == aCard.getId().intValue()) {
			opponentC2.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell3()) != null && idCard.intValue() == aCard.getId().intValue()) {
			opponentC3.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		}
		
		if ((aCard = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell4()) != null && idCard.intValue() == aCard.getId().intValue()) {
			opponentC4.setBackgroundDrawable(aCard.getSmallCardImage(this, true).mutate());
		}
	}
	
	/** {@inheritDoc} This method would start choose card view. */
	public void mustPlay() {
		// On the first call of a round this shows the your-turn text, rotates the arrow from 0 to
		// 45 degrees and restarts the countdown. It then reapplies the sword to any card already
		// selected in lastCardId.
		if(isPlayerTurn == false) {
			switchTurns(AndroidResources.getString(context.getResources(), R.string.it_yourturn), 0, 45);
			isPlayerTurn = true;
			setCardCanPlay(lastCardId);
		}
	}
	
	/** {@inheritDoc} This method would start choose card view. */
	public void waitOpponent() {
		if(isOpponentTurn == false) {
			// The label is the wait_for string, a space and the opponent's login, and the arrow
			// rotates from 360 to 315 degrees.
			switchTurns(AndroidResources.getString( context.getResources(), R.string.wait_for ) + " " + PlayBox.getInstance().getOpponent().getLogin(), 360, 315);
			isOpponentTurn = true;
		}
	}
	
	/** {@inheritDoc} This method is called at the end of round. */
	public void duelRounding() {
		// The timer is cancelled before the round page is shown, so no ticks keep updating a bar
		// that is no longer displayed.
		if(refreshTimeProgress != null) { 
			refreshTimeProgress.cancel();
			refreshTimeProgress = null;
		}
		context.displayPage(DuelActivity.DUELROUND);
	}
	
	/**
	 * Restarts the countdown from the current PlayBox.getPlayerTime value.
	 */
	public void refreshPlayerTime() {
		refreshPlayerTimeLeft();
	}

	/** {@inheritDoc} */
	public void refreshDisplay() {
		freezePlayedCard();		
	}

	public void opponentHasPlayed() {
		opponentCardPlayed(PlayBox.getInstance().getOpponent().getPlayedCardSlot());
	}
	
	public void leftGame() {
		if(refreshTimeProgress != null) { 
			refreshTimeProgress.cancel();
			refreshTimeProgress = null;
		}
		context.stopGame();
	}
	
	public void engineGameUpdate() {
		// Takes the same lock as setCardCanPlay and cardOptions, so a card choice made on the UI
		// sees a consistent flag.
		synchronized (this) {
			isGameUpdated = true;
		}
	}
	
	
	public void init() {
		lastCardId = 0;
		isOpponentTurn = isPlayerTurn = false;
		isGameUpdated = false;
		// Also clears the inherited zoom flag, so a new round starts with no zoom marked as shown.
		isZoomLayoutShow = false;
		
		refreshPlayerTimeLeft();
		refreshView();
	}
	
	/** {@inheritDoc} */
	public boolean onTouch(View view, MotionEvent event) {
		// Only finger-up acts. selected stays 0 when the touched card's small image is not
		// downloaded yet, and prepareCard(0) then clears the selection and zooms nothing.
		// Returning false lets the button's own touch handling still run.
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			int selected = 0;
			
	    	switch (view.getId()) {
			case PLAYER_C1:	
				if(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1().isSmallCardImageDownloaded()) {
					selected = PLAYER_C1;
				}
				break;
			case PLAYER_C2:
				if(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2().isSmallCardImageDownloaded()) {
					selected = PLAYER_C2;
				}
				break;
			case PLAYER_C3:	
				if(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3().isSmallCardImageDownloaded()) {
					selected = PLAYER_C3;
				}
				break;
			case PLAYER_C4:	
				if(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4().isSmallCardImageDownloaded()) {
					selected = PLAYER_C4;
				}
				break;
			case OPPENENT_C1:
				if(PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell1().isSmallCardImageDownloaded()) {
					selected = -1;
				}
				break;
			case OPPENENT_C2:
				if(PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell2().isSmallCardImageDownloaded()) {
					selected = -2;
				}
				break;
			case OPPENENT_C3:
				if(PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell3().isSmallCardImageDownloaded()) {
					selected = -3;
				}
				break;
			case OPPENENT_C4:
				if(PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell4().isSmallCardImageDownloaded()) {
					selected = -4;
				}
				break;
	    	}
	    	prepareCard(selected);
		}
		return false;
	}
	
	/**
	 * Zoom the selected card.
	 * @param selected Player card position (1 to 4) or negated opponent card position (-1 to -4).
	 */
	private void startZoom(int selected) {
		Card card = null;
		int gravity = 0;
		float top = 0;
		View clicked = null;
		
		// For example, selected -3 picks the opponent's third card with LEFT gravity, the top of
		// the opponent row and opponentC3. Slots 1 and 2 zoom with RIGHT gravity and slots 3 and 4
		// with LEFT. A value of 0 matches no case, so clicked stays null and no zoom starts.
		switch (selected) {
		case PLAYER_C1:
			card = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1();
			gravity = Gravity.RIGHT;
			top = duelSelect.findViewById(R.id.duelselect_playercards).getTop();
			clicked = playerC1;
			break;
		case PLAYER_C2:
			card = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2();
			gravity = Gravity.RIGHT;
			top = duelSelect.findViewById(R.id.duelselect_playercards).getTop();
			clicked = playerC2;
			break;
		case PLAYER_C3:
			card = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3();
			gravity = Gravity.LEFT;
			top = duelSelect.findViewById(R.id.duelselect_playercards).getTop();
			clicked = playerC3;
			break;
		case PLAYER_C4:
			card = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4();
			gravity = Gravity.LEFT;
			top = duelSelect.findViewById(R.id.duelselect_playercards).getTop();
			clicked = playerC4;
			break;
		case -1:
			card = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell1();
			gravity = Gravity.RIGHT;
			top = duelSelect.findViewById(R.id.duelselect_opponentcards).getTop();
			clicked = opponentC1;
			break;
		case -2:
			card = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell2();
			gravity = Gravity.RIGHT;
			top = duelSelect.findViewById(R.id.duelselect_opponentcards).getTop();
			clicked = opponentC2;
			break;
		case -3:
			card = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell3();
			gravity = Gravity.LEFT;
			top = duelSelect.findViewById(R.id.duelselect_opponentcards).getTop();
			clicked = opponentC3;
			break;
		case -4:
			card = PlayBox.getInstance().getOpponent().getPlayingDeck().getAttackSpell4();
			gravity = Gravity.LEFT;
			top = duelSelect.findViewById(R.id.duelselect_opponentcards).getTop();
			clicked = opponentC4;
			break;
		}
		
		// Runs before the zoom. It only changes player positions, and only while the turn flags
		// allow it.
		setCardCanPlay(selected);
    	
    	if(clicked != null) {
    		// The zoom starts from the button's left edge and its row's top, at the button's size,
    		// and shows the card's evolutions.
    		zoomCard(context, clicked.getLeft(), top, clicked.getWidth(), clicked.getHeight()
    				, gravity, toEvolutionsArray(card), 0);
    	}
	}
	
	private void prepareCard(int selected) {
		// All four player images are restored first, which clears any earlier sword. Example:
		// touching slot 2 twice first stores lastCardId 2 and zooms. The second touch finds
		// lastCardId == 2 and matrix slot 2 empty, calls cardOptions(2), then zooms again.
		refreshPlayerCardsImage();
		// A second touch on the same player card plays it
		if(selected > 0 && lastCardId == selected ) {
			switch (selected) {
			case PLAYER_C1:
				if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell1().getId().compareTo(Card.EMPTY_CARD) == 0)
					cardOptions(PLAYER_C1);
				break;
			case PLAYER_C2:
				if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell2().getId().compareTo(Card.EMPTY_CARD) == 0)
					cardOptions(PLAYER_C2);
				break;
			case PLAYER_C3:
				if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell3().getId().compareTo(Card.EMPTY_CARD) == 0)
					cardOptions(PLAYER_C3);
				break;
			case PLAYER_C4:
				if(PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getAttackSpell4().getId().compareTo(Card.EMPTY_CARD) == 0)
					cardOptions(PLAYER_C4);
				break;
			}
		}
		// Opponent touches store a negative value, so they never count as a second touch on a
		// player card; 0 clears the selection.
		lastCardId = selected;
		startZoom(selected);
    	
	}

	/**
	 * Change card image when player starts to play.
	 * @param aCardPosition Card to play position.
	 */
	private void setCardCanPlay(int aCardPosition) {	
		synchronized (this) {
			// The sword is shown only after an engine update, during the player's turn, and while
			// the player has not played (slot 0). Zero or negative positions match no case.
			if(isGameUpdated && isPlayerTurn && PlayBox.getInstance().getPlayer().getPlayedCardSlot() == 0) {
				switch (aCardPosition) {	
				case PLAYER_C1:
					playerC1.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.sword));
					break;
				case PLAYER_C2:
					playerC2.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.sword));
					break;
				case PLAYER_C3:
					playerC3.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.sword));
					break;
				case PLAYER_C4:
					playerC4.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.sword));
					break;
				}
			}
		}
	}
	
	/** Card has been choose by palyer. This method run action of player selection. */
	private void cardOptions(int aCardPosition) {
		synchronized (this) {
			if(isGameUpdated) {
				// The slot is recorded whenever isGameUpdated is true, but the page only switches
				// when the status is MUST_PLAY; the timer is cancelled just before that switch.
				PlayBox.getInstance().getPlayer().setPlayedCardSlot(aCardPosition);
				if(PlayBox.getInstance().getGameStatus() == PlayBox.GameStatus.MUST_PLAY) { // check status updated with engine
					if(refreshTimeProgress != null) { 
						refreshTimeProgress.cancel();
						refreshTimeProgress = null;
					}
					context.displayPage(DuelActivity.DUELCARD);
				}			
			}
		}
	}
	
	private void switchTurns(String whoTurn, float rotateFrom, float rotateTo) {
		whosTurns.setText(whoTurn);
		refreshPlayerTimeLeft();
		
		// The pivot sits at 20% of the arrow's width and 50% of its height. The turn takes 500 ms,
		// and fillAfter keeps the final angle after the animation ends.
		Animation animation = new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF,0.20f, Animation.RELATIVE_TO_SELF , 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		
		battleArrow.startAnimation(animation);
	}	

	private void setCardPlayed(View card) {
		// No duration is set, so the card drops to half opacity at once, and fillAfter holds it
		// there.
		Animation animation = new AlphaAnimation(1, 0.5f);
		animation.setFillAfter(true);
		card.startAnimation(animation);
	}
	
	private void refreshPlayerCardsImage() {
		Card aCard;
		// Restores all four player card images, which also replaces any sword set by
		// setCardCanPlay.
		aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1();
		playerC1.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		
		aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2();
		playerC2.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		
		aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3();
		playerC3.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
		
		aCard = PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4();
		playerC4.setBackgroundDrawable(aCard.getSmallCardImage(this, true));
	}
	
    private void refreshPlayerTimeLeft() {
    	if(refreshTimeProgress != null) { 
    		refreshTimeProgress.cancel();
    		refreshTimeProgress = null;
    	}
		// Times are in seconds. With getPlayerTime 30 the countdown lasts 30000 ms and ticks every
		// 200 ms. Each tick recomputes the maximum, for example getMaxPlayerTime 45 gives 45000,
		// so the bar starts at 30000 of 45000. At 0 or less no countdown starts, and the bar keeps
		// its last value.
		if( PlayBox.getInstance().getPlayerTime() > 0 ) {
			refreshTimeProgress = new CountDownTimer( PlayBox.getInstance().getPlayerTime() * 1000, 200){
			     public void onTick(long millisUntilFinished) {
			    	 timeBar.setMax(PlayBox.getInstance().getMaxPlayerTime() * 1000);
			    	 timeBar.setProgress((int)millisUntilFinished);
			     }
			     public void onFinish() {}
			}.start();
		}
    }
	
	/** {@inheritDoc} */
	public View getView() {
		// This is the root inflated in onCreate; it is null after release.
		return duelSelect;
	}
	
	/** {@inheritDoc} */
	public void release() {
		// After release, any call that uses context or duelSelect would fail, so it must be the
		// last call on this view. Its countdown stops with it.
		if(refreshTimeProgress != null) {
			refreshTimeProgress.cancel();
		}
		duelSelect = null;
		context = null;
		zoomCardLayout = null;
	}

	@Override
	public void zoomClick() {
		refreshPlayerCardsImage();
		lastCardId = 0;
		
	}
}
