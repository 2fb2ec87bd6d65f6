/*
 * Builds and drives the card-casting screen of a duel: it inflates the layout, places the player's
 * played card, an optional support spell and the opponent's card side by side, and lets the player
 * pick extra power points, an evolution level, support and switch/boost before casting. Most state
 * comes from the PlayBox singleton, so that state must already hold the played cards when the
 * constructor runs, since onCreate builds the card views straight away. init resets the per-round
 * choices and controls; the cast button sends them once through MoongaAPI.engineResult, and the
 * result callbacks either move to another duel page or allow another cast. A CountDownTimer fills
 * the time bar while the player chooses and is cancelled when the cast succeeds.
 */
package prilador.client.gaming.moonga.android.duel;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.Rotate3D;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

/**
 * Acts as its own touch, click and API-result listener, so each callback tells its sources apart
 * by view id or by the single pending request.
 */
public class DuelCard extends DuelView implements View.OnTouchListener,View.OnClickListener, MoongaFunctionResult{
	/**
	 * Hand-assigned view ids 1 to 4 serve both as targets for RelativeLayout rules and as the
	 * cases onTouch and prepareCard switch on.
	 */
	private static final int PLAYER_CARD = 1;
	private static final int SUPPORT_CARD = 2;
	private static final int OPP_CARD = 3;
	private static final int SUPPORT_LAYOUT = 4;
	private static final String TAG = "MoongaCard";
	private DuelCardImage playerCard = null;
	private DuelCardImage opponentCard = null;
	private DuelCardImage supportCard = null;
	private SlipButton switcher = null;
	private SlipButton supporter = null;
	private Button cardCancel = null;
	private Button cardPlay = null;
	private RelativeLayout cardsLayout = null;
	private RelativeLayout playerSupportCardLayout = null;
	private RelativeLayout oppCardLayout = null;
	private ProgressBar timeBar = null;
	private boolean isActived = false;
	private boolean isSupport = false;
	/**
	 * Guards the cancel and cast buttons: cleared when a cast is sent so a second tap sends
	 * nothing, and set again by init or functionFailed.
	 */
	private boolean hasNotPlayed = true;
	/**
	 * Extra power points chosen on the select bar, from 0 up to the total handlePP allows; sent
	 * with the cast and added to evolution costs.
	 */
	private int powerPoints = 0;
	private View duelCard = null;
	private DuelActivity context = null;
	private EvolutionsButton evlove = null;
	private PowerSelectBar ppSelectBar = null;
	/**
	 * At most one countdown runs at a time; null means none is running, which lets
	 * refreshPlayerTimeLeft start a new one.
	 */
	private CountDownTimer refreshTimeProgress = null;
	/**
	 * Builds the whole view tree immediately; init must still be called to set up the per-round
	 * controls and the timer.
	 */
	public DuelCard(DuelActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		onCreate();
	}

	public void onCreate() {
		duelCard = LayoutInflater.from(context).inflate(R.layout.duel_card, null);
		duelCard.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.bg_battlecard));
		cardsLayout = (RelativeLayout) duelCard.findViewById(R.id.duelcard_playerscard);
		zoomCardLayout = (LinearLayout) duelCard.findViewById(R.id.duelcard_zoomcardlayout);
		supporter = (SlipButton) duelCard.findViewById(R.id.duelcard_support);
		switcher = (SlipButton) duelCard.findViewById(R.id.duelcard_switch);
		cardCancel = (Button) duelCard.findViewById(R.id.duelcard_cancel);
		cardPlay = (Button) duelCard.findViewById(R.id.duelcard_cast);
		timeBar = (ProgressBar) duelCard.findViewById(R.id.duelcard_timebar_full);
		ppSelectBar = (PowerSelectBar) duelCard.findViewById(R.id.duelcard_ppselectbar);
		evlove = (EvolutionsButton) duelCard.findViewById(R.id.duelcard_evolve);
		switcher.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		supporter.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		cardCancel.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		cardPlay.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		supporter.setText(AndroidResources.getString(context.getResources(),R.string.support));
		supporter.setTextSize(Device.getDensity());
		switcher.setTextSize(Device.getDensity());
		cardCancel.setText(AndroidResources.getString(context.getResources(),R.string.cancel));
		cardPlay.setText(AndroidResources.getString(context.getResources(),R.string.cast_this_spell_card));
		// Must run before the touch listeners below are attached, since it creates the three card
		// images they are set on.
		buildPlayersCardView();
		duelCard.findViewById(R.id.duelcard_timebar_empty)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.duel_timebar));
		opponentCard.setOnTouchListener(this);
		playerCard.setOnTouchListener(this);
		supportCard.setOnTouchListener(this);
		evlove.setLevelChangedListener(new EvolutionsButton.OnLevelChangedListener() {
			@Override
			public void onLevelChanged(int evolveLevel) {
				handleEvolveClick(evolveLevel);
			}
		});
		supporter.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean nowChoose) {
				handleSupportClick();
			}
		});
		switcher.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean nowChoose) {
				handleSwitchOrBoostClick();
			}
		});
		ppSelectBar.addPowerSelectListener(new PowerSelectBar.PowerSelectListener() {
			@Override
			public void onSelected(int index) {
				// Selecting index n shows it on the card, stores it for the cast and re-dims
				// evolution levels whose cost plus n exceeds the player's power.
				playerCard.setEnhanced(index);
				powerPoints = index;
				handleLessPowerForEvolve();
			}
		});
		cardCancel.setOnClickListener(this);
		cardPlay.setOnClickListener(this);
	}

	/**
	 * build players card view
	 */
	private void buildPlayersCardView() {
		// The opponent block is pinned right and the player block left inside cardsLayout; both
		// read the current played cards from PlayBox.
		RelativeLayout oppLayout = buildOppCardLaout(PlayBox.getInstance().getOpponent().getPlayedCard());
		RelativeLayout.LayoutParams oppParams = (RelativeLayout.LayoutParams) oppLayout.getLayoutParams();
		oppParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cardsLayout.addView(oppLayout, oppParams);
		RelativeLayout playerLayout = builPlayerCardLayout(PlayBox.getInstance().getPlayer().getPlayedCard(),
				PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell());
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
		playerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cardsLayout.addView(playerLayout, playerParams);
	}

	private RelativeLayout builPlayerCardLayout(final Card playerCard, Card supportCard) {
		// Card height is 0.63 of the screen width and card width scales that by 213/296; on a 1000
		// px wide screen this gives 630 px high and 453 px wide, the int cast dropping the
		// fraction.
		RelativeLayout.LayoutParams cardParams1 = new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 213.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63));
		RelativeLayout.LayoutParams cardParams2 = new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 213.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63));
		RelativeLayout.LayoutParams supportLayoutParams = new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 232.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63));
		RelativeLayout.LayoutParams supportParams = new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 232.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63));
		RelativeLayout playerCardLayout = new RelativeLayout(context);
		// The outer width is the card width plus the support width, each truncated separately, so
		// the 1000 px example gives 453 + 493 = 946 px.
		playerCardLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 213.0 / 296.0)
						+ (int) (Device.getScreenWidth() * 0.63 * 232.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63)));
		playerSupportCardLayout = new RelativeLayout(context);
		// The id lets the player detail view align its left edge with this layout through the rule
		// set further down.
		playerSupportCardLayout.setId(SUPPORT_LAYOUT);
		View playerDetail = context.createUserDetail(
				AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.connected_avatar),
				MoongaAPI.getInstance().getGrade(PlayBox.getInstance().getPlayer().getGradeName()),
				PlayBox.getInstance().getPlayer().getPowerPoint(),
				PlayBox.getInstance().getPlayer().getHealthPoint());
		this.playerCard = new DuelCardImage(context);
		this.playerCard.setId(PLAYER_CARD);
		this.playerCard.setCard(playerCard);

		this.supportCard = new DuelCardImage(context);
		this.supportCard.setId(SUPPORT_CARD);
		
		this.supportCard.setCard(supportCard);
		
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),R.drawable.support_frame));
		cardParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playerSupportCardLayout.addView(this.supportCard, cardParams2);
		playerSupportCardLayout.addView(imageView, supportParams);
		// Starts hidden; handleSupportClick reveals it with a flip animation when support is
		// toggled on.
		playerSupportCardLayout.setVisibility(View.INVISIBLE);
		cardParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		playerCardLayout.addView(this.playerCard, cardParams1);
		RelativeLayout.LayoutParams pDParams = (RelativeLayout.LayoutParams) playerDetail.getLayoutParams();
		// Places the detail by the support layout's left edge and level with the bottom of the
		// player's card.
		pDParams.addRule(RelativeLayout.ALIGN_LEFT, SUPPORT_LAYOUT);
		pDParams.addRule(RelativeLayout.ALIGN_BOTTOM, PLAYER_CARD);
		playerCardLayout.addView(playerDetail, pDParams);
		supportLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playerCardLayout.addView(playerSupportCardLayout, supportLayoutParams);
		this.playerCard.setFrame(true, null);
		this.playerCard.setSubCodeValue(Card.SubCodeValue.getSubCodeValue(playerCard.getSubCode()));
		return playerCardLayout;
	}

	/**
	 * 构建对手的卡片布局
	 */
	private RelativeLayout buildOppCardLaout(Card card) {
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 213.0 / 296.0),
				(int) (Device.getScreenWidth() * 0.63));
		View oppDetail = context.createUserDetail(
				AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.unregistered_flag),
				MoongaAPI.getInstance().getGrade(PlayBox.getInstance().getOpponent().getGradeName()),
				PlayBox.getInstance().getOpponent().getPowerPoint(),
				PlayBox.getInstance().getOpponent().getHealthPoint());
		oppCardLayout = new RelativeLayout(context);
		// The width makes room for the card plus the detail view's own layout width.
		oppCardLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (Device.getScreenWidth() * 0.63 * 213.0 / 296.0) + oppDetail.getLayoutParams().width,
				(int) (Device.getScreenWidth() * 0.63)));
		opponentCard = new DuelCardImage(context);
		opponentCard.setId(OPP_CARD);
		// When the opponent has not played a card yet, the image shows a hidden frame and a
		// placeholder, and no card data is set on it.
		if (card.getId() != Card.EMPTY_CARD) {
			opponentCard.setFrame(true, null);
			opponentCard.setCard(card);
			opponentCard.setSubCodeValue(Card.SubCodeValue.getSubCodeValue(card.getSubCode()));
		} else {
			opponentCard.setFrame(true, AndroidResources.getBitMap(context.getResources(), R.drawable.card_hideframe));
			opponentCard.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),R.drawable.unknown));
		}
		cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		oppCardLayout.addView(opponentCard, cardParams);
		RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) oppDetail.getLayoutParams();
		detailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		oppCardLayout.addView(oppDetail, detailParams);
		return oppCardLayout;
	}

	/**
	 * 能量水晶匮乏点不亮EVOLVE点，能量水晶足够才亮
	 */
	private void handleLessPowerForEvolve() {
		// Runs only when the played card has evolutions and the player owns some under its id;
		// each owned evolution's slot (level minus one) is marked owned and dimmed when cast plus
		// cap cost plus the chosen extra points exceeds the player's power, e.g. power 5, costs 2
		// and 1 and 3 extra points give 6, so it dims.
		if (!PlayBox.getInstance().getPlayer().getPlayedCard().getEvolutions().equals("") && PlayBox.getInstance()
				.getPlayer().getEvolutions()
				.containsKey(String.valueOf(PlayBox.getInstance().getPlayer().getPlayedCard().getId()))) {
			// 1.能量水晶足够,点亮，切换能量水晶使用
			List<Card> cotainsCards = PlayBox.getInstance().getPlayer().getEvolutions()
					.get(String.valueOf(PlayBox.getInstance().getPlayer().getPlayedCard().getId()));
			for (Card card : cotainsCards) {
				evlove.setNotOwn(Integer.parseInt(card.getEvolveLevel()) - 1, false);
				if (context.getPlayer().getPower() < (Integer.parseInt(card.getCastCost())
						+ Integer.parseInt(card.getCapPPcost()) + powerPoints)) {
					evlove.setLessPower(Integer.parseInt(card.getEvolveLevel()) - 1, true);
				} else {
					evlove.setLessPower(Integer.parseInt(card.getEvolveLevel()) - 1, false);
				}
			}
		}
	}

	/**
	 * 处理evolve click 事件
	 * 
	 * @param level
	 */
	private void handleEvolveClick(int level) {
		// The button's level indexes the list toEvolutionsArray builds for the played card; the
		// chosen card replaces the shown card and the extra-point range is recomputed from its
		// cast plus cap cost.
		List<Card> cards = toEvolutionsArray(PlayBox.getInstance().getPlayer().getPlayedCard());
		Card card = cards.get(level);
		playerCard.setCard(card);
		handlePP(Integer.parseInt(card.getCastCost()) + Integer.parseInt(card.getCapPPcost()));
	}
	
	/**
	 * 玩家离开游戏
	 */
	@Override
	public void leftGame() {
		context.stopGame();
	}

	/**
	 * 初始化，该处有evolve初始化、support、switch / boost初始化，pp值计算
	 */
	@Override
	public void init() {
		super.init();
		// Every per-round choice is reset before the controls are rebuilt, so leftovers from an
		// earlier round never reach the next cast.
		hasNotPlayed = true;
		isActived = false;
		isSupport = false;
		isZoomLayoutShow = false;
		powerPoints = 0;
		// Evolve init
		if (PlayBox.getInstance().getPlayer().getPlayedCard().getEvolutions().equals("")) {
			evlove.setVisibility(View.GONE);
		} else {
			evlove.setVisibility(View.VISIBLE);
			initEvolve(PlayBox.getInstance().getPlayer().getPlayedCard());
		}
		// switch or boost
		if (PlayBox.getInstance().getPlayer().getPlayedCard().isNormal() || (PlayBox.getInstance().getPlayer()
				.getPlayedCard().isBoostable() && PlayBox.getInstance().getPlayer()
				.getPowerPoint() < Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCapPPcost()))) {
			switcher.setVisibility(View.GONE);
		}
		if (PlayBox.getInstance().getPlayer().getPlayedCard().isBoostable() && PlayBox.getInstance().getPlayer()
				.getPowerPoint() >= Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCapPPcost())) {
			switcher.setVisibility(View.VISIBLE);
			switcher.setText(AndroidResources.getString(context.getResources(),R.string.boost));
		}
		if (PlayBox.getInstance().getPlayer().getPlayedCard().isSwitchable()) {
			switcher.setVisibility(View.VISIBLE);
			switcher.setText(AndroidResources.getString(context.getResources(),R.string.switchs));
		}
		// support spell
		if (!PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().getSupportSpell()
				.equals(CardManager.getCard(Card.EMPTY_CARD))) {
			supporter.setVisibility(View.GONE);
		}
		// Re-registers the leave handler, replacing any earlier one on the menu view.
		menuLeave();
		refreshPlayerTimeLeft();
		// This first range of extra points counts only the cast cost; the switch/boost and
		// evolution toggles call handlePP again with their costs added.
		handlePP(Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCastCost()));
	}

	/**
	 * 初始化evolve按钮的拥有和能量状态
	 * 
	 * @param rootCard
	 */
	private void initEvolve(Card rootCard) {
		if (PlayBox.getInstance().getPlayer().getEvolutions().containsKey(String.valueOf(rootCard.getId()))) {
			List<Card> cotainsCards = PlayBox.getInstance().getPlayer().getEvolutions()
					.get(String.valueOf(rootCard.getId()));
			// A lone owned evolution at level 3 only marks slots 1 and 2 as not owned; the power
			// loop is skipped for it.
			if (cotainsCards.size() == 1 && cotainsCards.get(0).getEvolveLevel().equals("3")) {
				evlove.setNotOwn(1, true);
				evlove.setNotOwn(2, true);
			} else {
				// 1.能量水晶足够,点亮，切换能量水晶使用
				for (Card card : cotainsCards) {
					// The slot index is the evolve level minus one, so level 2 maps to slot 1; a
					// non-numeric level string would throw NumberFormatException.
					evlove.setNotOwn(Integer.parseInt(card.getEvolveLevel()) - 1, false);
					if (context.getPlayer().getPower() < (Integer.parseInt(card.getCastCost())
							+ Integer.parseInt(card.getCapPPcost()))) {
						evlove.setLessPower(Integer.parseInt(card.getEvolveLevel()) - 1, true);
					} else {
						evlove.setLessPower(Integer.parseInt(card.getEvolveLevel()) - 1, false);
					}
				}
			}
		} else {
			// 3.没有拥有该张卡片
			evlove.setNotOwn(1, true);
			evlove.setNotOwn(2, true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false at the end leaves every touch to the view's own handling as well.
		switch (v.getId()) {
		case PLAYER_CARD:
			if (PlayBox.getInstance().getPlayer().getPlayedCard().isSmallCardImageDownloaded()) {
				prepareCard(v, event);
			} else {
				// Without a downloaded image only the player's card asks for it, passing this
				// screen as the callback; the support and opponent cards ignore the touch.
				PlayBox.getInstance().getPlayer().getPlayedCard().getCardImage(this);
			}
			break;
		case SUPPORT_CARD:
			if( PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell().isSmallCardImageDownloaded()){
				prepareCard(v, event);
			}
			break;
		case OPP_CARD:
			if( PlayBox.getInstance().getOpponent().getPlayedCard().isSmallCardImageDownloaded()){
				prepareCard(v, event);
			}
			break;
		}
		return false;
	}

	private void handleSupportClick() {
		isSupport = !isSupport;
		if (isSupport) {
			supportCard.setBackgroundDrawable(PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell().getSmallCardImage(this,true));
			// Opening makes the layout visible first and rotates it from 90 to 0 degrees over 500
			// ms; closing rotates back and hides the layout only when the animation ends, so the
			// card stays drawn while it turns.
			Rotate3D open = new Rotate3D(90, 0, 0.0f, 0.0f, 0f, false);
			open.setDuration(500);
			playerSupportCardLayout.setVisibility(View.VISIBLE);
			playerSupportCardLayout.startAnimation(open);
		} else {
			Rotate3D close = new Rotate3D(0, 90, 0.0f, 0.0f, 0f, false);
			close.setDuration(500);
			playerSupportCardLayout.startAnimation(close);
			close.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					playerSupportCardLayout.setVisibility(View.INVISIBLE);
				}
				
			});
			
		}
	}

	private void handleSwitchOrBoostClick() {
		// isActived is sent as the switch or boost flag. Turning it on takes its cost from the
		// range; turning it off restores the range based on cast cost alone.
		isActived = !isActived;
		playerCard.setActived(isActived);
		if (isActived) {
			handlePP(Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCastCost())
					+ Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCapPPcost()));
		} else {
			handlePP(Integer.parseInt(PlayBox.getInstance().getPlayer().getPlayedCard().getCastCost()));
		}
	}

	/**
	 * 该处计算PP点
	 * 
	 * @param cardCost
	 */
	private void handlePP(int cardCost) {
		// With 7 power points and a cost of 2 the 5 left are capped to 4, and with 1 point and a
		// cost of 3 the bar gets 0 rather than a negative total.
		int usefullPoints = PlayBox.getInstance().getPlayer().getPowerPoint() - cardCost;
		// 可用的点数 最多4点
		if (usefullPoints >= 4) {
			usefullPoints = 4;
		}
		if (usefullPoints < 0) {
			usefullPoints = 0;
		}
		ppSelectBar.setTotalPower(usefullPoints);
	}

	/**
	 * prepare card 准备显示大图
	 */
	private void prepareCard(View v, MotionEvent event) {
		float pointX = 0.0f;
		float pointY = 0.0f;
		int gravity = 0;
		List<Card> cards = new ArrayList<Card>();
		// Zooms only when the finger lifts; other touch actions pass through without effect.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case PLAYER_CARD:
				// The x position adds each nested layout's left offset to cardsLayout's, while the
				// y position uses only cardsLayout and the card view itself.
				pointX = cardsLayout.getLeft() + v.getLeft();
				pointY = cardsLayout.getTop() + v.getTop();
				cards = toEvolutionsArray(PlayBox.getInstance().getPlayer().getPlayedCard());
				gravity = Gravity.LEFT;
				break;
			case SUPPORT_CARD:
				pointX = cardsLayout.getLeft() + playerSupportCardLayout.getLeft() + v.getLeft();
				pointY = cardsLayout.getTop() + v.getTop();
				cards.add(PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell());
				gravity = Gravity.LEFT;
				break;
			case OPP_CARD:
				pointX = cardsLayout.getLeft() + oppCardLayout.getLeft() + v.getLeft();
				pointY = cardsLayout.getTop() + v.getTop();
				cards.add(PlayBox.getInstance().getOpponent().getPlayedCard());
				gravity = Gravity.RIGHT;
				break;
			default:
				break;
			}
			zoomCard(context, pointX, pointY, v.getWidth(), v.getHeight(), gravity, cards, evlove.getEvolveLevel());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.duelcard_cancel:
			// Going back clears the chosen slot to 0, and only while no cast has been sent.
			if (hasNotPlayed) {
				context.displayPage(DuelActivity.DUELSELECT);
				// 回退

				PlayBox.getInstance().getPlayer().setPlayedCardSlot(0);
			}
			break;
		case R.id.duelcard_cast:
			if (hasNotPlayed) {
				// Sends the slot, extra points, support and switch/boost flags and the evolution
				// level plus one, matching the minus-one slot indexing; the result comes back
				// through functionSucceeded or functionFailed.
				MoongaAPI.getInstance().engineResult(PlayBox.getInstance().getPlayer().getPlayedCardSlot(),
						powerPoints, isSupport, isActived, evlove.getEvolveLevel() + 1,this);
				duelCard.findViewById(R.id.duelcard_castprocess).setVisibility(View.VISIBLE);
				// Cleared right after sending so repeated taps cannot send the request twice.
				hasNotPlayed = false;
			}
			break;
		}
	}

	@Override
	public void refreshCardImageDisplay(Integer cardId){
		// One downloaded image can match more than one of the three cards, so each check runs
		// independently.
		if(PlayBox.getInstance().getOpponent().getPlayedCard().getId().intValue() == cardId.intValue()){
			opponentCard.setBackgroundDrawable(PlayBox.getInstance().getOpponent().getPlayedCard().getSmallCardImage(this,true));
		}
		if(PlayBox.getInstance().getPlayer().getPlayedCard().getId().intValue() == cardId.intValue()){
			playerCard.setBackgroundDrawable(PlayBox.getInstance().getPlayer().getPlayedCard().getSmallCardImage(this,true));
		}
		if(PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell().getId().intValue() == cardId.intValue()){
			supportCard.setBackgroundDrawable(PlayBox.getInstance().getPlayer().getPlayingDeck().getSupportSpell().getSmallCardImage(this,true));
		}	
	}
	
	@Override
	public void functionSucceeded(MoongaStatus status) {
		// Stops the countdown first so its ticks no longer update the bar after the page changes.
		if(refreshTimeProgress != null){
			refreshTimeProgress.cancel();
			refreshTimeProgress = null;
		}
		
		// Outside training, an opponent who has not played yet sends the player back to the select
		// page; otherwise the round page follows.
		if(MoongaAPI.getInstance().getCurrentGameMode() != MoongaAPI.GameMode.TRAINING && PlayBox.getInstance()
				.getOpponent().getPlayedCard().getId() == Card.EMPTY_CARD){
			context.displayPage(DuelActivity.DUELSELECT);
		}else{
			context.displayPage(DuelActivity.DUELROUND);
		}
	}

	@Override
	public void functionFailed(MoongaStatus status) {
		// Allows another cast attempt; a missing session or an exception status also reports a
		// disconnect to PlayBox.
		hasNotPlayed = true;
		if (status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION) {
			PlayBox.getInstance().duelDisconnected();
		}
		if (status.getStatusCode() == MoongaStatus.StatusCode.EXCEPTION) {
			PlayBox.getInstance().deviceDisconnected();
		}
	}
	
	@Override
	public void duelRounding() {
	}
	
	private void menuLeave(){
		duelCard.findViewById(R.id.duelcard_battle_menu).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				context.concedeGame();			
			}
		
		});
	}
	
	@Override
	public void refreshPlayerTime() {
		// Safe to call repeatedly in the sense that it starts a countdown only when none is
		// running.
		refreshPlayerTimeLeft();
	}

	private void refreshPlayerTimeLeft() {
		// Starts only when no countdown is running and time remains; remaining seconds become
		// milliseconds and the bar updates every 100 ms, so 20 s left of a 30 s maximum starts the
		// bar at 20000 of 30000.
		if ((refreshTimeProgress == null) && (PlayBox.getInstance().getPlayerTime() > 0)) {
			refreshTimeProgress = new CountDownTimer(PlayBox.getInstance().getPlayerTime() * 1000, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The maximum is reread on every tick, so a changed maximum shows up at the
					// next tick.
					timeBar.setMax(PlayBox.getInstance().getMaxPlayerTime() * 1000);
					timeBar.setProgress((int) millisUntilFinished);
				}

				@Override
				public void onFinish() {
					// A countdown that ran out lets the next round start a fresh one.
					refreshTimeProgress = null;
				}
			};
			refreshTimeProgress.start();
		}
	}

	@Override
	public View getView() {
		return duelCard;
	}

	@Override
	public void zoomClick() {
		
	}
	
	public void release() {
		// After release, any method that uses context or duelCard would hit null, so nothing
		// should run on this object afterwards.
		duelCard = null;
		context = null;
		zoomCardLayout = null;
	}
}
