/*
 * Shows one duel round: it lays out both sides' cards, health and power bars, then plays a timed
 * sequence of card evolution, point counting, attacks and damage from a MoongaResult.
 * playAnimation starts a chain of DelayAsyncTask steps: startEvolveDelay, then prepareFight, then
 * startFighting, then fightingAnimation. Each step's delay comes from the durations the previous
 * step returns. The flags isAnimationPlaying and isRoundFinish are shared by the touch and click
 * handlers and by defenseAnim, and they gate what the user may do while the sequence runs. init
 * must run before playAnimation, because it records playerCardId and resets both flags.
 */
package prilador.client.gaming.moonga.android.duel;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.Player;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;
import prilador.client.gaming.moonga.android.api.result.ResultCard;
import prilador.client.gaming.moonga.android.api.result.ResultPlayer;

/**
 * Duel Rounding class, showing the result of a duel round.
 * 
 * <p>
 * 
 * This object correspond to duel_round.xml, and this is contained within
 * {@link DuelActivity}.
 */
public class DuelRounding extends DuelView implements View.OnClickListener,
		View.OnTouchListener, RefreshCardImage {

	/**
	 * Log tag passed to Log.e when a server value fails to parse as an integer.
	 */
	private static final String TAG = "DuelRounding";

	// Constants
	private static final int ANIM_DURATION_1000 = 1000;

	/**
	 * Root of the inflated duel_round layout; every findViewById in this class searches under it,
	 * so it must not be used after release sets it to null.
	 */
	private View duelRounding = null;
	/**
	 * Owning activity; supplies resources, fonts, page navigation and the current player and
	 * opponent stats.
	 */
	private DuelActivity context = null;

	// Views corresponding to cards layout
	private DuelCardImage playerCard = null;
	/**
	 * The support slot starts hidden unless init or playAnimation makes it visible.
	 */
	private DuelCardImage playerSupport = null;
	private DuelCardImage oppCard = null;
	private DuelCardImage oppSupport = null;

	// Views corresponding to each types of points (damage, attack, defense...)
	private ImageView playerAttackPoints = null;

	/**
	 * Like the other point views, its background is a frame animation or a point_N drawable chosen
	 * by getRes.
	 */
	private ImageView playerDefensePoints = null;

	private ImageView playerDamagePoints = null;

	/**
	 * Receives the explosion or shield picture when the opponent attacks the player.
	 */
	private ImageView playerImage = null;

	private ImageView oppAttackPoints = null;

	private ImageView oppDefensePoints = null;

	private ImageView oppDamagePoints = null;

	/**
	 * Receives the explosion or shield picture when the player attacks the opponent.
	 */
	private ImageView oppImage = null;

	/**
	 * Serves both as the lock and as the flag: true from playAnimation until the opponent's attack
	 * begins. While true, touches are swallowed and defenseAnim routes damage to the opponent's
	 * side.
	 */
	private Boolean isAnimationPlaying = false;

	/**
	 * Set at the end of playAnimation; it allows the continue button to work and the opponent's
	 * cards to be zoomed.
	 */
	private boolean isRoundFinish = false;

	/**
	 * Starts as the opponent's initial card id, then becomes the evolved id after each evolve
	 * step, so a zoom or refresh tracks the card currently shown.
	 */
	private Integer opponentPlayedCardId = 0;
	private Integer opponentSupportCardId = 0;
	/**
	 * Player's played card id, captured in init and replaced by evolve ids during
	 * playEvolveAnimation.
	 */
	private Integer playerCardId = 0;

	/**
	 * onCreate runs here, so every view field is bound before the object is handed back.
	 */
	public DuelRounding(DuelActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		this.onCreate();
	}

	/**
	 * Inflates the layout, binds the card and point views, and applies fonts and static
	 * backgrounds. It also registers this object as the listener for the continue button and for
	 * all four card views.
	 */
	public void onCreate() {
		// Inflated with a null parent; the view is attached wherever getView's result is placed.
		this.duelRounding = LayoutInflater.from(this.context).inflate(
				R.layout.duel_round, null);

		// Views corresponding to cards layout
		this.playerCard = (DuelCardImage) this.duelRounding
				.findViewById(R.id.duelround_player_card);
		this.playerSupport = (DuelCardImage) this.duelRounding
				.findViewById(R.id.duelround_player_supportcard);
		this.oppCard = (DuelCardImage) this.duelRounding
				.findViewById(R.id.duelround_opponent_card);
		this.oppSupport = (DuelCardImage) this.duelRounding
				.findViewById(R.id.duelround_opponent_supportcard);

		// Views corresponding to each types of points (damage, attack,
		// defense...)
		this.playerAttackPoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_playerpoint_attack);
		this.playerDefensePoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_playerpoint_defense);
		this.playerDamagePoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_playerpoint_damage);
		this.playerImage = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_playercard_otherimage);
		this.oppAttackPoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_opponentpoint_attack);
		this.oppDefensePoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_opponentpoint_defense);
		this.oppDamagePoints = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_opponentpoint_damage);
		this.oppImage = (ImageView) this.duelRounding
				.findViewById(R.id.duelround_opponentcard_otherimage);

		// zoomCardLayout is not declared here, so it is inherited; zoomCard in onTouch relies on
		// it.
		zoomCardLayout = (LinearLayout) this.duelRounding
				.findViewById(R.id.duelround_zoomcard_layout);

		((TextView) this.duelRounding
				.findViewById(R.id.duelround_player_damage))
				.setTypeface(FontStyle.getAgrItalic(this.context,
						"fonts/agaramondpro_italic.otf"));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_opponent_damage))
				.setTypeface(FontStyle.getAgrItalic(this.context,
						"fonts/agaramondpro_italic.otf"));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_player_castpv))
				.setTypeface(FontStyle.getAgrItalic(this.context,
						"fonts/agaramondpro_italic.otf"));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_opponent_castpv))
				.setTypeface(FontStyle.getAgrItalic(this.context,
						"fonts/agaramondpro_italic.otf"));

		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_health))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_power))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_health))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_power))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((Button) this.duelRounding.findViewById(R.id.duelround_continue))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));

		// The opponent flag always uses the unregistered picture and the player flag the connected
		// avatar, whatever the actual players are.
		this.duelRounding.findViewById(R.id.duelround_detail_opponentflag)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context
								.getResources(), R.drawable.unregistered_flag));

		this.duelRounding.findViewById(R.id.duelround_detail_playerflag)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context
								.getResources(), R.drawable.connected_avatar));
		((ImageView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_healthbar))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.lifebar_full));
		((ImageView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_powerbar))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.powerbar_full));
		((ImageView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_healthbar))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.lifebar_full));
		((ImageView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_powerbar))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.powerbar_full));

		this.duelRounding.findViewById(R.id.duelround).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.bg_battle));
		this.duelRounding.findViewById(R.id.duelround_battle_detail)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context
								.getResources(), R.drawable.duel_detail));

		((TextView) this.duelRounding
				.findViewById(R.id.duelround_player_castpv))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.scroll_pp));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_opponent_castpv))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.scroll_pp));

		((TextView) this.duelRounding
				.findViewById(R.id.duelround_player_damage))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.scroll_damage));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_opponent_damage))
				.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
						context.getResources(), R.drawable.scroll_damage));

		((Button) this.duelRounding.findViewById(R.id.duelround_continue))
				.setOnClickListener(this);

		// The four card views share onTouch, which tells them apart by view id.
		this.playerCard.setOnTouchListener(this);
		this.playerSupport.setOnTouchListener(this);
		this.oppCard.setOnTouchListener(this);
		this.oppSupport.setOnTouchListener(this);
	}

	/**
	 * Returns the inflated root so the activity can display it.
	 */
	@Override
	public View getView() {
		return this.duelRounding;
	}

	/**
	 * Prepares the page for a new round: it clears the flags, records the player's played card and
	 * draws the bars and numbers from the activity's current stats with no animation.
	 */
	@Override
	public void init() {
		this.isAnimationPlaying = false;
		this.isRoundFinish = false;
		this.isZoomLayoutShow = false;
		// Must be read before any evolve, because evolution later overwrites playerCardId.
		playerCardId = PlayBox.getInstance().getPlayer().getPlayedCard()
				.getId();

		// Pivot 1 anchors the opponent bars at their right edge; the player bars use pivot 0 and
		// shrink toward the left.
		this.setProgress(
				(ImageView) this.duelRounding
						.findViewById(R.id.duelround_detail_opponent_healthbar),
				this.context.getOpponent().getHealth(),
				Player.MAX_HEALTH_POINT, 1f, 0);
		this.setProgress(
				(ImageView) this.duelRounding
						.findViewById(R.id.duelround_detail_opponent_powerbar),
				this.context.getOpponent().getPower(), Player.MAX_POWER_POINT,
				1f, 0);
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_health))
				.setText(String.valueOf(this.context.getOpponent().getHealth()));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_opponent_power))
				.setText(String.valueOf(this.context.getOpponent().getPower()));
		this.setProgress(
				(ImageView) this.duelRounding
						.findViewById(R.id.duelround_detail_player_healthbar),
				this.context.getPlayer().getHealth(), Player.MAX_HEALTH_POINT,
				0f, 0);
		this.setProgress((ImageView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_powerbar),
				this.context.getPlayer().getPower(), Player.MAX_POWER_POINT,
				0f, 0);
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_health))
				.setText(String.valueOf(this.context.getPlayer().getHealth()));
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_detail_player_power))
				.setText(String.valueOf(this.context.getPlayer().getPower()));
		// Initiate player's cards
		if (PlayBox.getInstance().getPlayer().isPlayedSupportCard()) {
			// The support slot is only ever made visible here, never hidden; playAnimation may
			// later hide it.
			this.playerSupport.setVisibility(View.VISIBLE);
		}
		this.playerSupport.setBackgroundDrawable(PlayBox.getInstance()
				.getPlayer().getPlayingDeck().getSupportSpell()
				.getSmallCardImage(this, true));
		this.playerCard.setBackgroundDrawable(PlayBox.getInstance().getPlayer()
				.getPlayedCard().getSmallCardImage(this, true));

		// At this point the opponent's played card is whatever PlayBox still holds; playAnimation
		// replaces it with the id from the round result.
		this.oppCard.setBackgroundDrawable(PlayBox.getInstance().getOpponent()
				.getPlayedCard().getSmallCardImage(this, true));
		this.playerSupport.setBackgroundDrawable(PlayBox.getInstance()
				.getPlayer().getPlayingDeck().getSupportSpell()
				.getSmallCardImage(this, true));
		this.oppSupport.setBackgroundDrawable(PlayBox.getInstance()
				.getOpponent().getPlayingDeck().getSupportSpell()
				.getSmallCardImage(this, true));

		// Marks the card view with the played card's sub-code and with whether it was switched or
		// boosted.
		this.playerCard.setSubCodeValue(Card.SubCodeValue.getSubCodeValue(PlayBox
				.getInstance().getPlayer().getPlayedCard().getSubCode()));
		this.playerCard.setActived(PlayBox.getInstance().getPlayer()
				.getPlayedCard().isSwitchedOrBoosted());

		// In training mode the game must be engined
		// to process opponent data
		if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING) {
			MoongaAPI.getInstance().engineGame();
		}
	}

	// region onClick
	@Override
	public void onClick(View v) {

		// The duel-ended check comes first, so the final round goes to the result page instead of
		// the selection page. Before playAnimation sets isRoundFinish, a click does nothing.
		if (PlayBox.getInstance().isDuelEnded()) {
			this.context.displayPage(DuelActivity.DUELRESULT);
			// Both branches reset the played slot to 0 so the next selection starts empty.
			PlayBox.getInstance().getPlayer().setPlayedCardSlot(0);
		} else if (this.isRoundFinish) {
			this.context.displayPage(DuelActivity.DUELSELECT);
			PlayBox.getInstance().getPlayer().setPlayedCardSlot(0);
		}
	}

	// endregion

	// region OnTouch
	@Override
	public boolean onTouch(View v, MotionEvent movement) {
		// Handles a finger lift on a card by zooming that card, positioned at the tapped view's
		// spot and aligned toward its owner's side.
		float x = 0;
		float y = 0;
		int align = 0;
		Card card = null;
		// While the round animation runs, the touch is consumed by returning true, so no zoom
		// starts.
		synchronized (isAnimationPlaying) {
			if (isAnimationPlaying) {
				return isAnimationPlaying;
			}
		}
		if (movement.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.duelround_player_card:
				if (PlayBox.getInstance().getPlayer().getPlayedCard()
						.isSmallCardImageDownloaded()) {
					// The player's main card sits inside duelround_player_layout, so the layout's
					// offset is added to get coordinates in the root; the support cards use their
					// own left and top only.
					x = v.getLeft()
							+ this.duelRounding.findViewById(
									R.id.duelround_player_layout).getLeft();
					y = v.getTop()
							+ this.duelRounding.findViewById(
									R.id.duelround_player_layout).getTop();
					align = Gravity.LEFT;
					// Uses playerCardId rather than the PlayBox card, so an evolved card is zoomed
					// as it now appears.
					card = CardManager.getCard(playerCardId);
				}
				break;
			// The opponent's cards are revealed for zoom only after playAnimation has set
			// isRoundFinish.
			case R.id.duelround_opponent_card:
				if (isRoundFinish) {
					x = this.duelRounding
							.findViewById(R.id.duelround_opponent_layout)
							.getLeft()
							+ v.getLeft();
					y = this.duelRounding
							.findViewById(R.id.duelround_opponent_layout)
							.getTop()
							+ v.getTop();
					align = Gravity.RIGHT;
					card = CardManager.getCard(getOpponentPlayedCardId());
				}
				break;
			case R.id.duelround_opponent_supportcard:
				if (isRoundFinish) {
					x = v.getLeft();
					y = v.getTop();
					align = Gravity.RIGHT;
					card = CardManager.getCard(getOpponentSupportCardId());
				}
				break;
			case R.id.duelround_player_supportcard:
				if (PlayBox.getInstance().getPlayer().getPlayingDeck()
						.getSupportSpell().isSmallCardImageDownloaded()) {
					x = v.getLeft();
					y = v.getTop();
					align = Gravity.LEFT;
					card = PlayBox.getInstance().getPlayer().getPlayingDeck()
							.getSupportSpell();

				}
				break;
			}

			// zoomCard takes a list; here it always holds one entry and starts at index 0.
			ArrayList<Card> cards = new ArrayList<Card>();
			cards.add(card);
			zoomCard(context, x, y, v.getWidth(), v.getHeight(), align, cards,
					0);
		}
		// Returns false on taps that are allowed, so the event is not marked consumed.
		return false;
	}

	/**
	 * Required by the parent view; a click on a zoomed card triggers nothing here.
	 */
	@Override
	public void zoomClick() {

	}

	// endregion

	// region Refresh
	@Override
	public void refreshCardImageDisplay(Integer id) {
		// The player's slot shows the card playerCardId names, the evolved one once it evolved.
		Card card = CardManager.getCard(playerCardId);

		// Redraws a slot only when the id in the callback matches the card that slot currently
		// shows. Ids are compared with intValue because they are boxed Integers.
		if (card != null && id.intValue() == card.getId().intValue()) {
			playerCard.setBackgroundDrawable(card.getSmallCardImage(this, true));
		}

		// The player's support slot is redrawn only when a support card was played this round.
		card = PlayBox.getInstance().getPlayer().getPlayingDeck()
				.getSupportSpell();
		if (PlayBox.getInstance().getPlayer().isPlayedSupportCard()
				&& card != null && id.intValue() == card.getId().intValue()) {
			playerSupport.setBackgroundDrawable(PlayBox.getInstance()
					.getPlayer().getPlayingDeck().getSupportSpell()
					.getSmallCardImage(this, true));
		}

		// The opponent ids start at 0 until playAnimation sets them; a zero id is only used if
		// CardManager returns a card for it.
		card = CardManager.getCard(getOpponentPlayedCardId());
		if (card != null && id.intValue() == card.getId().intValue()) {
			oppCard.setBackgroundDrawable(card.getSmallCardImage(this, true));
		}

		card = CardManager.getCard(getOpponentSupportCardId());
		if (card != null && id.intValue() == card.getId().intValue()) {
			oppSupport.setBackgroundDrawable(card.getSmallCardImage(this, true));
		}
	}

	// endregion

	// region Evolve
	private void startEvolveDelay(final MoongaResult moongaResult) {
		// Starts both evolve animations at once and waits for the longer one before hiding the
		// evolve overlays and moving on to prepareFight.
		long delay;
		long playerDelay = startEvolve(moongaResult.getPlayerResult(), true);
		long oppDelay = startEvolve(moongaResult.getOpponentResult(), false);

		// Takes the larger delay, so with 1688 ms for the player and 0 for the opponent the next
		// step waits 1688 ms.
		delay = (playerDelay >= oppDelay) ? playerDelay : oppDelay;

		DelayAsyncTask evolveDelay = new DelayAsyncTask(delay) {

			@Override
			protected void postExcute() {
				// Hiding these views also stops the looping evolve frames from being seen.
				duelRounding.findViewById(R.id.duelround_evolveimage)
						.setVisibility(View.GONE);
				duelRounding.findViewById(R.id.duelround_evolveimage_opp)
						.setVisibility(View.GONE);
				prepareFight(moongaResult);
			}
		};
		evolveDelay.execute();
	}

	/**
	 * Runs the point counting and card pulsing, then after their duration shows the final point
	 * values and starts the fight.
	 */
	private void prepareFight(final MoongaResult moongaResult) {
		long delay = duelPrepare(moongaResult.getPlayerResult(),
				moongaResult.getOpponentResult());
		DelayAsyncTask prepareDelay = new DelayAsyncTask(delay) {

			@Override
			protected void postExcute() {
				// Final totals replace the counted-up frames only once counting has finished.
				setFinalCardsProperties(moongaResult);
				startFighting(moongaResult);
			}
		};
		prepareDelay.execute();
	}

	private void startFighting(final MoongaResult moongaResult) {

		// Adds a fixed 1000 ms pause between showing the final points and the first attack.
		DelayAsyncTask fightingDelay = new DelayAsyncTask(ANIM_DURATION_1000) {

			@Override
			protected void postExcute() {
				fightingAnimation(moongaResult.getPlayerResult(),
						moongaResult.getOpponentResult());

			}
		};
		fightingDelay.execute();
	}

	/**
	 * Shows the final attack, defense and damage numbers as static point_ drawables for both
	 * sides.
	 */
	private void setFinalCardsProperties(final MoongaResult moongaResult) {
		playerAttackPoints.setBackgroundResource(getRes(moongaResult
				.getPlayerResult().getCardResult().getFinalTotPat()));
		playerDefensePoints.setBackgroundResource(getRes(moongaResult
				.getPlayerResult().getCardResult().getFinalTotPdef()));
		playerDamagePoints.setBackgroundResource(getRes(moongaResult
				.getPlayerResult().getCardResult().getFinalPdd()));

		oppAttackPoints.setBackgroundResource(getRes(moongaResult
				.getOpponentResult().getCardResult().getFinalTotPat()));
		oppDefensePoints.setBackgroundResource(getRes(moongaResult
				.getOpponentResult().getCardResult().getFinalTotPdef()));
		oppDamagePoints.setBackgroundResource(getRes(moongaResult
				.getOpponentResult().getCardResult().getFinalPdd()));
	}

	/**
	 * Parses finalEvolvePath, a comma-separated list of card ids. The first id is shown at once as
	 * the starting card; the rest are animated in turn. It returns how long the caller should
	 * wait, or 0 when the path is null.
	 */
	private long startEvolve(ResultPlayer result, boolean isPlayer) {
		long delay = 0;
		if (result.getCardResult().getFinalEvolvePath() != null) {
			final String[] evolvePath = result.getCardResult()
					.getFinalEvolvePath().split(",");

			if (isPlayer) {
				playerCard.setBackgroundDrawable(CardManager.getCard(
						Integer.parseInt(evolvePath[0])).getSmallCardImage(
						this, true));
			} else {
				oppCard.setBackgroundDrawable(CardManager.getCard(
						Integer.parseInt(evolvePath[0])).getSmallCardImage(
						this, true));
			}

			// With three ids such as "10,11,12", card 11 is animated first. Card 12 follows after
			// the 1188 ms that the first playEvolveAnimation returns.
			if (evolvePath.length == 3)// Double evolve
			{
				final boolean finalIsPlayer = isPlayer;
				DelayAsyncTask evolveDelay = new DelayAsyncTask(
						playEvolveAnimation(Integer.parseInt(evolvePath[1]),
								isPlayer)) {

					@Override
					protected void postExcute() {
						playEvolveAnimation(Integer.parseInt(evolvePath[2]),
								finalIsPlayer);
					}
				};
				evolveDelay.execute();
				// A fixed wait for the double evolve, longer than the two 1188 ms animations
				// together.
				delay = 3376;
			} else
				delay = (playEvolveAnimation(Integer.parseInt(evolvePath[1]),
						isPlayer) + 500);
		}
		return delay;
	}

	/**
	 * Plays 22 frames of the evolve effect over the card's overlay, swaps in the new card image
	 * after 810 ms and returns the total frame time.
	 */
	private long playEvolveAnimation(int cardId, final boolean isPlayer) {

		final int cId = cardId;
		AnimationDrawable animationDrawable = new AnimationDrawable();

		// Frames are looked up by name, evolve1 through evolve22, through getIdentifier.
		for (int i = 1; i <= 22; i++) {
			Drawable bitDrawable = AndroidResources.getBitMapDrawable(context
					.getResources(), context.getResources().getIdentifier(
					"evolve" + i, "drawable", context.getPackageName()));

			// 22 frames at 54 ms each give the 1188 ms returned below.
			animationDrawable.addFrame(bitDrawable, 54);
		}
		if (isPlayer) {
			duelRounding.findViewById(R.id.duelround_evolveimage)
					.setBackgroundDrawable(animationDrawable);
		} else {
			duelRounding.findViewById(R.id.duelround_evolveimage_opp)
					.setBackgroundDrawable(animationDrawable);
		}
		// The id fields are updated here, inside the delayed step, so refreshes and zooms switch
		// to the new card only once it is on screen.
		DelayAsyncTask evolveDelay = new DelayAsyncTask(810) {

			@Override
			protected void postExcute() {
				if (isPlayer) {
					playerCard.setBackgroundDrawable(CardManager.getCard(cId)
							.getSmallCardImage(DuelRounding.this, true));
					playerCardId = cId;

				} else {
					oppCard.setBackgroundDrawable(CardManager.getCard(cId)
							.getSmallCardImage(DuelRounding.this, true));
					opponentPlayedCardId = cId;
				}
			}
		};
		evolveDelay.execute();

		// AnimationDrawable is not one-shot by default, so the frames keep looping until
		// startEvolveDelay hides the overlay.
		animationDrawable.start();

		// Equals 22 times 54 ms, the length of one pass of the frames.
		return 1188;
	}

	// endregion

	// region AnimationCard
	@Override
	public void playAnimation(MoongaResult moongaResult) {
		// Entry point for a round's result. It stores both players' stats in the activity, locks
		// touches, reveals the opponent's cards and then schedules the evolve, count and fight
		// chain.
		this.context.setPlayersFingthingResult(PlayBox.getInstance()
				.getPlayer(), PlayBox.getInstance().getOpponent());
		// Set before any delayed step is scheduled, so touches are blocked for the whole sequence.
		synchronized (isAnimationPlaying) {
			isAnimationPlaying = true;
		}

		try {

			// If an id is not a number, the rest of this try block is skipped: the opponent's card
			// and support are left as they were and only an error is logged.
			setOpponentPlayedCardId(Integer.parseInt(moongaResult
					.getOpponentResult().getCardResult().getInitialId()));
			PlayBox.getInstance()
					.getOpponent()
					.setPlayedCard(
							CardManager.getCard(getOpponentPlayedCardId()));

			this.oppCard.setBackgroundDrawable(PlayBox.getInstance()
					.getOpponent().getPlayedCard()
					.getSmallCardImage(this, true));

			// The opponent support is shown only when finalSuppCard equals "1"; any other value
			// hides it.
			if (moongaResult.getOpponentResult().getCardResult()
					.getFinalSuppCard().compareTo("1") == 0) {
				oppSupport.setVisibility(View.VISIBLE);
				setOpponentSupportCardId(Integer.parseInt(moongaResult
						.getOpponentResult().getCardResult()
						.getFinalSuppCardId()));
				oppSupport.setBackgroundDrawable(CardManager.getCard(
						getOpponentSupportCardId()).getSmallCardImage(this,
						true));
			} else {
				oppSupport.setVisibility(View.GONE);
			}

			// Redraws in case a card image was already available for these ids.
			refreshCardImageDisplay(getOpponentPlayedCardId());
			refreshCardImageDisplay(getOpponentSupportCardId());
		} catch (NumberFormatException e) {
			Log.e(TAG, "Exception during opponent card id parsing");
		}

		// The evolve chain runs in the background; the lines below set the starting display right
		// away.
		startEvolveDelay(moongaResult);

		((TextView) this.duelRounding
				.findViewById(R.id.duelround_player_castpv))
				.setText(moongaResult.getPlayerResult().getOnTimePPlayed());
		((TextView) this.duelRounding
				.findViewById(R.id.duelround_opponent_castpv))
				.setText(moongaResult.getOpponentResult().getOnTimePPlayed());

		// Damage starts at its initial value; setFinalCardsProperties later shows the final one.
		playerDamagePoints.setBackgroundResource(getRes(moongaResult
				.getPlayerResult().getCardResult().getInitialPdd()));
		oppDamagePoints.setBackgroundResource(getRes(moongaResult
				.getOpponentResult().getCardResult().getInitialPdd()));

		oppCard.setSubCodeValue(Card.SubCodeValue.getSubCodeValue(PlayBox
				.getInstance().getOpponent().getPlayedCard().getSubCode()));
		// The opponent card is marked active when its capacity trigger, after trimming, is
		// anything other than "0".
		oppCard.setActived(!moongaResult.getOpponentResult().getCardResult()
				.getCapacityTrigger().trim().equals("0"));

		// A player support id starting with "//" hides the player's support slot.
		if (moongaResult.getPlayerResult().getCardResult().getFinalSuppCardId()
				.startsWith("//"))

		{
			playerSupport.setVisibility(View.GONE);
		}
		// Set as soon as the sequence is scheduled, not when it ends, so continue and opponent
		// zoom work from here on.
		this.isRoundFinish = true;
	}

	/**
	 * Read by onTouch, refreshCardImageDisplay and the evolve steps to find the opponent card now
	 * on screen.
	 */
	public Integer getOpponentPlayedCardId() {
		synchronized (opponentPlayedCardId) {
			return opponentPlayedCardId;
		}
	}

	public void setOpponentPlayedCardId(Integer opponentPlayedCardId) {
		synchronized (this.opponentPlayedCardId) {
			this.opponentPlayedCardId = opponentPlayedCardId;
		}
	}

	public Integer getOpponentSupportCardId() {
		synchronized (opponentSupportCardId) {
			return opponentSupportCardId;
		}
	}

	public void setOpponentSupportCardId(Integer opponentSupportCardId) {
		synchronized (this.opponentSupportCardId) {
			this.opponentSupportCardId = opponentSupportCardId;
		}
	}

	// endregion

	// region Animation

	private void setProgress(View progressBar, float value, float max,
			float pivotX, long duration) {

		// Scales a bar horizontally to value/max, capped at full width, and keeps the scaled size
		// after the animation ends. Duration 0 applies it at once; 200 ms is used after damage.
		Animation hpAnimation;
		float scale;
		// If value exceeds max, the divisor becomes value, so the scale caps at 1.
		float maxValue = (value > max) ? value : max;

		// Health 30 of a maximum of 50 gives a scale of 0.6; health 60 of 50 gives 1.0.
		scale = value / maxValue;

		// Only X is scaled, around pivotX (0 for the left edge, 1 for the right edge), with Y
		// fixed at the middle.
		hpAnimation = new ScaleAnimation(1f, scale, 1f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, 0.5f);

		hpAnimation.setDuration(duration);
		hpAnimation.setFillAfter(true);
		progressBar.startAnimation(hpAnimation);

	}

	/**
	 * Uses each side's played points as the number of one-second steps for counting and pulsing,
	 * and returns how long the longer side runs.
	 */
	private long duelPrepare(ResultPlayer playerResult,
			ResultPlayer opponentResult) {
		int timePlayer = 0;
		int timeOpp = 0;

		// If the player's value fails to parse, the opponent's is never read and both stay 0,
		// which gives no counting steps and a 0 delay.
		try {
			timePlayer = Integer.parseInt(playerResult.getOnTimePPlayed());
			timeOpp = Integer.parseInt(opponentResult.getOnTimePPlayed());
		} catch (NumberFormatException e) {
			Log.e(TAG, "Exception during integer parse");
		}
		propertiesAnim(playerResult.getCardResult(), timePlayer,
				opponentResult.getCardResult(), timeOpp);
		return cardAnim(timePlayer, timeOpp);
	}

	/**
	 * Starts the attack and defense counters of both sides from their initial values, with one
	 * step per played point.
	 */
	private void propertiesAnim(ResultCard playerResult, int timePlayer,
			ResultCard opponentResult, int timeOpp) {

		int patPlayer = 0;
		int pdefPlayer = 0;
		int patOpp = 0;
		int pdefOpp = 0;

		// A parse failure leaves the remaining values at 0, and their counters start at point_0.
		try {
			patPlayer = Integer.parseInt(playerResult.getInitialPat());
			pdefPlayer = Integer.parseInt(playerResult.getInitialPdef());
			patOpp = Integer.parseInt(opponentResult.getInitialPat());
			pdefOpp = Integer.parseInt(opponentResult.getInitialPdef());
		} catch (NumberFormatException e) {
			Log.e(TAG, "Exception during integer parse");
		}

		frameAnimation(playerAttackPoints, patPlayer, timePlayer);
		frameAnimation(playerDefensePoints, pdefPlayer, timePlayer);
		frameAnimation(oppAttackPoints, patOpp, timeOpp);
		frameAnimation(oppDefensePoints, pdefOpp, timeOpp);
	}

	/**
	 * Both layouts pulse once per second, once for each point played.
	 */
	private long cardAnim(int playerPV, int oppPV) {
		/**
		 * Pulses the player and opponent card layouts once per PV point and
		 * returns the duration of the longer one.
		 */
		scaleAnimRepeatly(duelRounding.findViewById(R.id.duelround_player_layout),
				playerPV, ANIM_DURATION_1000);
		scaleAnimRepeatly(duelRounding.findViewById(R.id.duelround_opponent_layout),
				oppPV, ANIM_DURATION_1000);
		// For 3 player points and 1 opponent point this returns 3000 ms.
		return playerPV > oppPV ? playerPV * ANIM_DURATION_1000
				: oppPV * ANIM_DURATION_1000;
	}

	/**
	 * path is the point view to animate, base is the starting value and PV is the number of
	 * one-second increments.
	 */
	private void frameAnimation(View path, int base, int PV) {
		/*
		 * This method is use to animate numbers, attack, defense and damages,
		 * from initial to final value during PV time.
		 */
		AnimationDrawable frameAnimation = new AnimationDrawable();
		// An initial value of -1 shows the single point_21 frame with no counting.
		if (base == -1) {
			base = 21;
			PV = 0;
		}
		// Frames run from base to base+PV inclusive: base 3 with PV 2 shows point_3, point_4 and
		// point_5, one second each.
		for (int i = base; i <= base + PV; i++) {
			Drawable bitmap = AndroidResources.getBitMapDrawable(
					this.context.getResources(), getRes(String.valueOf(i)));
			frameAnimation.addFrame(bitmap, ANIM_DURATION_1000);
		}
		// One-shot, so the last number stays on screen until setFinalCardsProperties replaces it.
		frameAnimation.setOneShot(true);

		path.setBackgroundDrawable(frameAnimation);
		frameAnimation.start();

	}

	/**
	 * Plays the player's attack on the opponent at once and the opponent's attack on the player
	 * 4000 ms later.
	 */
	private void fightingAnimation(ResultPlayer playerResult,
			ResultPlayer opponentResult) {
		int patPlayer = 0;
		int pdefPlayer = 0;
		int patOpp = 0;
		int pdefOpp = 0;
		// As in propertiesAnim, a parse failure leaves the remaining values at 0, which favours a
		// shield over bleeding.
		try {
			patPlayer = Integer.parseInt(playerResult.getCardResult()
					.getFinalTotPat());
			pdefPlayer = Integer.parseInt(playerResult.getCardResult()
					.getFinalTotPdef());
			patOpp = Integer.parseInt(opponentResult.getCardResult()
					.getFinalTotPat());
			pdefOpp = Integer.parseInt(opponentResult.getCardResult()
					.getFinalTotPdef());
		} catch (NumberFormatException e) {
			Log.e(TAG, "Exception during integer parse");
		}
		/*
		 * This method triggers player and opponent attack animation with
		 * specific moves for bleeding or shield effects as well damages values.
		 */
		playerAttack(playerAttackPoints, playerDamagePoints, oppDefensePoints,
				oppImage, patPlayer, pdefOpp, opponentResult);

		/*
		 * But delay the opponent attack animation to start the defense
		 * animation first
		 */
		final int attack = patOpp;
		final int defense = pdefPlayer;
		// The 4000 ms gap lets the player's attack and its defense reaction, 2000 ms in, finish
		// first.
		DelayAsyncTask fightingDelay = new DelayAsyncTask(4000) {

			@Override
			protected void postExcute() {
				// Clearing the flag before the opponent's attack does two things: it allows
				// touches again, and it makes defenseAnim send this attack's damage to the player
				// side.
				synchronized (isAnimationPlaying) {
					isAnimationPlaying = false;
				}
				playerAttack(oppAttackPoints, oppDamagePoints,
						playerDefensePoints, playerImage, attack, defense,
						playerResult);
			}
		};
		fightingDelay.execute();
	}

	/**
	 * Pulses the attacker, the defender and, when the attack gets through, the damage view; after
	 * 2000 ms it plays the defender's explosion or shield.
	 */
	private void playerAttack(View attacker, View attackDamage, View defender,
			View defenderImage, int attackPoints, int defensePoints,
			ResultPlayer resulPlayer) {
		final ResultPlayer finalPlayer = resulPlayer;
		boolean isBleed = false;
		final View finalDefenderImage = defenderImage;
		// Bleeding needs attack strictly greater than defense: 5 against 5 gives a shield, 6
		// against 5 an explosion.
		if (attackPoints > defensePoints)
			isBleed = true;
		attackAnim(attacker, attackDamage, defender, isBleed);
		final boolean finalBleed = isBleed;

		// Delay the defense code to start after the end of the anim of attack
		DelayAsyncTask fightingDelay2 = new DelayAsyncTask(2000) {

			// The delay is fixed rather than read from the animation, so this code assumes the
			// scale animation takes no longer than 2000 ms.
			@Override
			protected void postExcute() {
				defenseAnim(finalDefenderImage, finalBleed, finalPlayer);
			}
		};
		fightingDelay2.execute();

	}

	/**
	 * The damage view is pulsed only when the attack gets through.
	 */
	private void attackAnim(View attack, View damage, View defender,
			boolean isBlead) {
		scaleAnim(attack);
		scaleAnim(defender);
		if (isBlead) {
			scaleAnim(damage);
		}
	}

	/**
	 * Picks the damage text to update from isAnimationPlaying: still true during the player's
	 * attack, so damage goes to the opponent, and false for the opponent's attack, so damage goes
	 * to the player.
	 */
	private void defenseAnim(View defense, boolean isBlead,
			ResultPlayer resulPlayer) {
		/*
		 * As the player performing defensive or actual damaging, this animation
		 * will process health points animation within
		 * damagesAfterAttack(view, damage) method
		 */
		synchronized (isAnimationPlaying) {
			// Moving the flag reset in fightingAnimation would send both attacks' damage to the
			// same side.
			if (isAnimationPlaying) {
				damagesAfterAttack(((TextView) this.duelRounding
						.findViewById(R.id.duelround_opponent_damage)),
						resulPlayer.getFinalDamage());
			} else {
				damagesAfterAttack(((TextView) this.duelRounding
						.findViewById(R.id.duelround_player_damage)),
						resulPlayer.getFinalDamage());
			}
		}
		// Explosion for a hit that got through, shield for a blocked one; either picture then
		// scales and fades out.
		if (isBlead) {
			defense.setBackgroundDrawable(AndroidResources.getDrawable(
					this.context.getResources(), R.drawable.explosion));
		} else {
			defense.setBackgroundDrawable(AndroidResources.getDrawable(
					this.context.getResources(), R.drawable.shield));
		}
		scaleToAlphaAnim(defense);
	}

	/**
	 * Writes the damage text and animates that side's bars and numbers over 200 ms to the stats
	 * the activity holds. The side is chosen from the text view's id.
	 */
	private void damagesAfterAttack(TextView text, String damage) {

		text.setText(damage);
		
		switch (text.getId()) {
		case R.id.duelround_player_damage:
			// Reads the activity's stats, stored by setPlayersFingthingResult in playAnimation, so
			// the bars show post-round values.
			this.setProgress((ImageView) this.duelRounding
					.findViewById(R.id.duelround_detail_player_healthbar),
					this.context.getPlayer().getHealth(),
					Player.MAX_HEALTH_POINT, 0f, 200);
			this.setProgress((ImageView) this.duelRounding
					.findViewById(R.id.duelround_detail_player_powerbar),
					this.context.getPlayer().getPower(),
					Player.MAX_POWER_POINT, 0f, 200);
			((TextView) this.duelRounding
					.findViewById(R.id.duelround_detail_player_health))
					.setText(String.valueOf(this.context.getPlayer()
							.getHealth()));
			((TextView) this.duelRounding
					.findViewById(R.id.duelround_detail_player_power))
					.setText(String.valueOf(this.context.getPlayer()
							.getPower()));
			break;
		// Opponent bars keep pivot 1, as in init, so they shrink toward their right edge.
		case R.id.duelround_opponent_damage:
			this.setProgress((ImageView) this.duelRounding
					.findViewById(R.id.duelround_detail_opponent_healthbar),
					this.context.getOpponent().getHealth(),
					Player.MAX_HEALTH_POINT, 1f, 200);
			this.setProgress((ImageView) this.duelRounding
					.findViewById(R.id.duelround_detail_opponent_powerbar),
					this.context.getOpponent().getPower(),
					Player.MAX_POWER_POINT, 1f, 200);
			((TextView) this.duelRounding
					.findViewById(R.id.duelround_detail_opponent_health))
					.setText(String.valueOf(this.context.getOpponent()
							.getHealth()));
			((TextView) this.duelRounding
					.findViewById(R.id.duelround_detail_opponent_power))
					.setText(String.valueOf(this.context.getOpponent()
							.getPower()));
			break;
		}
	}

	// endregion

	// region Animate

	private void scaleAnim(View animate) {
		// A single pulse loaded from scale_to_scale, used for attacks.
		Animation zoomIn = AnimationUtils.loadAnimation(context,
				R.anim.scale_to_scale);
		animate.startAnimation(zoomIn);
	}

	/**
	 * Loaded from alpha_scale_alpha for the explosion or shield picture.
	 */
	private void scaleToAlphaAnim(View animate) {
		Animation zoomIn = AnimationUtils.loadAnimation(context,
				R.anim.alpha_scale_alpha);
		animate.startAnimation(zoomIn);
	}

	/**
	 * Plays scale_center_special pv times in a row, each lasting time ms.
	 */
	private void scaleAnimRepeatly(View animate, int pv, long time) {
		// Zero or negative pv starts nothing, matching the 0 delay cardAnim then returns.
		if (pv > 0) {
			Animation zoomIn = AnimationUtils.loadAnimation(context,
					R.anim.scale_center_special);
			zoomIn.setDuration(time);
			zoomIn.setRepeatMode(Animation.RESTART);
			// The repeat count excludes the first run, so pv 3 gives 3 runs in total, 3000 ms at
			// 1000 ms each.
			zoomIn.setRepeatCount(pv - 1);
			animate.startAnimation(zoomIn);
		}
	}

	/**
	 * Maps a value such as "7" to the drawable point_7; getIdentifier yields 0 when no such
	 * drawable exists.
	 */
	private int getRes(String identifier) {
		return this.context.getResources().getIdentifier("point_" + identifier,
				"drawable", this.context.getPackageName());
	}

	// endregion

	public void release() {
		// Drops the view and activity references; no method that uses the layout or context may be
		// called afterwards.
		this.duelRounding = null;
		this.context = null;
		zoomCardLayout = null;
	}

}
