/*
 * Builds and drives the end-of-duel screen. The constructor inflates the layout and looks up its
 * views; init then fills in both players' final health and power from PlayBox, scales their bars,
 * picks the title image and music from the duel outcome, and starts the reveal animation. The gain
 * lines first show "+0"; when the title animation ends, initGains copies the combat rewards held
 * by MoongaAPI into them and removes those entries. After the last fade-in ends, one more pending
 * reward is popped if any remain, and the leave button stops and releases the music before asking
 * the DuelActivity to stop the game.
 */
package prilador.client.gaming.moonga.android.duel;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.android.util.Sound;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Player;

/**
 * Models the result ui in a duel.
 * 
 */
public class DuelResult extends DuelView implements View.OnClickListener {

	/**
	 * Log tag used when a reward amount cannot be parsed.
	 */
	private static final String TAG = "DuelResult";

	/** Displays the result */
	private ImageView duelResultTitle = null;

	/** Displays the gains of this duel for the player */
	private TextView gainCoppers = null;
	private TextView gainXP = null;
	private TextView gainELO = null;

	/** Some music after a duel */
	private MediaPlayer resultMusic = null;

	/** Need access to parent context */
	private DuelActivity context = null;
	/** This views surface */
	private View duelResult = null;

	/**
	 * Instantiates a new duel result with its parent context and parent view.
	 * 
	 * @param context
	 *            the context this is instantiated in
	 * @param parent
	 *            the parent view of this duel result
	 */
	public DuelResult(DuelActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		// Called here so the layout and all view fields exist before init or getView is used.
		this.onCreate();
	}

	public void onCreate() {
		// The fight music is stopped as soon as the result screen is built, before init picks the
		// result music.
		Sound.getInstance().stop("fightingtheme");
		// Inflated without a parent; the view is handed out through getView for the caller to
		// attach.
		duelResult = LayoutInflater.from(context)
				.inflate(R.layout.duel_result, null);
		duelResultTitle = (ImageView) duelResult
				.findViewById(R.id.duelresult_titleresult);
		gainCoppers = (TextView) duelResult
				.findViewById(R.id.duelresult_coppers);
		gainXP = (TextView) duelResult.findViewById(R.id.duelresult_xp);
		gainELO = (TextView) duelResult.findViewById(R.id.duelresult_elo);
	}

	@Override
	public View getView() {
		// Null before onCreate has run and again after release.
		return duelResult;
	}

	@Override
	public void zoomClick() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.duelresult_leave) {
			// Stop comes before release, whether the music still plays or has ended. Once
			// released, the player must not be used again.
			if (resultMusic != null) {
				resultMusic.stop();
				resultMusic.release();
			}

			// Hands control back to the activity, which ends the game; the music is already
			// released by then.
			context.stopGame();
		}
	}

	@Override
	public void init() {

		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_player_health))
				.setText(String.valueOf(PlayBox.getInstance().getPlayer()
						.getHealthPoint()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_player_power))
				.setText(String.valueOf(PlayBox.getInstance().getPlayer()
						.getPowerPoint()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_opponent_health))
				.setText(String.valueOf(PlayBox.getInstance().getOpponent()
						.getHealthPoint()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_opponent_power))
				.setText(String.valueOf(PlayBox.getInstance().getOpponent()
						.getPowerPoint()));

		/* ****** Set Images ******* */
		duelResult.findViewById(R.id.duelresult).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.bg_battleresult));

		duelResult.findViewById(R.id.duelresult_battle_detail)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(), R.drawable.duel_detail));

		duelResult
				.findViewById(R.id.duelresult_detail_opponentflag)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.unregistered_flag));

		duelResult.findViewById(R.id.duelresult_detail_playerflag)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.connected_avatar));

		duelResult
				.findViewById(R.id.duelresult_detail_player_healthbar)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.lifebar_full));

		duelResult
				.findViewById(R.id.duelresult_detail_player_powerbar)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.powerbar_full));

		duelResult
				.findViewById(R.id.duelresult_detail_opponent_healthbar)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.lifebar_full));

		duelResult
				.findViewById(R.id.duelresult_detail_opponent_powerbar)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(
								context.getResources(),
								R.drawable.powerbar_full));

		// Player bars use pivot 0 and opponent bars pivot 1, so each bar shrinks toward its own
		// outer edge, mirroring the two sides.
		setProgress(
				duelResult.findViewById(R.id.duelresult_detail_player_healthbar),
				PlayBox.getInstance().getPlayer().getHealthPoint(),
				Player.MAX_HEALTH_POINT.intValue(), 0f);
		setProgress(
				duelResult.findViewById(R.id.duelresult_detail_player_powerbar),
				PlayBox.getInstance().getPlayer().getPowerPoint(),
				Player.MAX_POWER_POINT.intValue(), 0f);
		setProgress(
				duelResult
						.findViewById(R.id.duelresult_detail_opponent_healthbar),
				PlayBox.getInstance().getOpponent().getHealthPoint(),
				Player.MAX_HEALTH_POINT.intValue(), 1f);
		setProgress(
				duelResult
						.findViewById(R.id.duelresult_detail_opponent_powerbar),
				PlayBox.getInstance().getOpponent().getPowerPoint(),
				Player.MAX_POWER_POINT.intValue(), 1f);

		// The result title is always set; the result music plays only when personal music is not
		// playing.
		if (PlayBox.getInstance().getDuelResult() == PlayBox.GameStatus.DRAW) {
			duelResultTitle.setBackgroundDrawable(AndroidResources
					.getBitMapDrawable(context.getResources(),
							R.drawable.battle_draw));
			resultMusic = MediaPlayer.create(context, R.raw.gamedraw);
		} else if (PlayBox.getInstance().getDuelResult() == PlayBox.GameStatus.WIN) {
			duelResultTitle.setBackgroundDrawable(AndroidResources
					.getBitMapDrawable(context.getResources(),
							R.drawable.battle_won));
			resultMusic = MediaPlayer.create(context, R.raw.gamevictory);
		} else if (PlayBox.getInstance().getDuelResult() == PlayBox.GameStatus.LOSE) {
			duelResultTitle.setBackgroundDrawable(AndroidResources
					.getBitMapDrawable(context.getResources(),
							R.drawable.battle_lose));
			resultMusic = MediaPlayer.create(context, R.raw.gamelose);
		}
		// resultMusic stays null when the duel status matches none of the three cases, or when
		// MediaPlayer.create cannot build a player.
		if (resultMusic != null && !Sound.isPersonalMusicPlay()) {
			resultMusic.start();
		}
		// Placeholders shown until initGains replaces them with the real combat rewards at the end
		// of the title animation.
		gainCoppers.setText("+" + "0");
		gainXP.setText("+" + "0");
		gainELO.setText("+" + "0");

		gainCoppers.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		gainXP.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		gainELO.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		((Button) duelResult.findViewById(R.id.duelresult_leave))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_player_health))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_player_power))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_opponent_health))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) duelResult
				.findViewById(R.id.duelresult_detail_opponent_power))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));

		((Button) duelResult.findViewById(R.id.duelresult_leave))
				.setOnClickListener(this);

		/* Start animation of the result screen */
		animResult();
	}

	/**
	 * Sets the progress of a health or a power bar. This is implemented by
	 * scaling the bar horizontally.
	 * 
	 * @param bar
	 *            the bar to scale
	 * @param start
	 *            the points the player got up to now
	 * @param end
	 *            the maximum points
	 * @param pivotX
	 *            the relative horizontal pivot of the scaling
	 */
	private void setProgress(View bar, float start, float end, float pivotX) {
		// Using the larger of the two keeps the scale at 1 or below: 30 health out of 100 gives
		// 0.3, while 120 out of 100 gives 1 instead of a bar wider than its frame.
		float max = (start > end) ? start : end;

		// Scales only along X, from full width to start/max, with the vertical pivot at the middle
		// of the bar.
		Animation anim = new ScaleAnimation(1f, start / max, 1f, 1f,
				Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF,
				0.5f);

		anim.setDuration(500);
		// Keeps the bar at its final width after the 500 ms animation instead of snapping back to
		// full size.
		anim.setFillAfter(true);

		bar.startAnimation(anim);
	}

	/**
	 * Initializes the gains of this duel.
	 */
	private void initGains() {
		// Matched entries are gathered here and removed after the loop, since removing from the
		// list while iterating it with for-each would throw ConcurrentModificationException.
		List<List<String>> toDeleteRewards = new ArrayList<List<String>>();
		
		for (List<String> rewards : MoongaAPI.getInstance()
				.getRewards()) {
			try {
				// Each reward entry is read as [kind, source, amount]; only entries whose source
				// is "COMBAT" are used here.
				if (rewards.get(1).equals("COMBAT")) {
					if (rewards.get(0).equals("COPPERS_GIVEN_FROM")) {
						// Positive amounts get a "+" prefix; zero or negative ones are shown as
						// given, so "15" shows "+15" and "-5" shows "-5".
						if (Integer.parseInt(rewards.get(2)) > 0) {
							gainCoppers.setText("+" + rewards.get(2));
						} else {
							gainCoppers.setText(rewards.get(2));
						}
						// Added only after the amount parsed, so an entry whose amount is not a
						// number stays in the reward list.
						toDeleteRewards.add(rewards);
					} else if (rewards.get(0).equals("XP_GIVEN_FROM")) {
						if (Integer.parseInt(rewards.get(2)) > 0) {
							gainXP.setText("+" + rewards.get(2));
						} else {
							gainXP.setText(rewards.get(2));
						}
						toDeleteRewards.add(rewards);
					} else if (rewards.get(0).equals("ELO_GIVEN_FROM")) {
						if (Integer.parseInt(rewards.get(2)) > 0) {
							gainELO.setText("+" + rewards.get(2));
						} else {
							gainELO.setText(rewards.get(2));
						}
						toDeleteRewards.add(rewards);
					}
				}
			} catch (NumberFormatException e) {
				// The failing entry is skipped and the loop goes on with the next reward.
				Log.e(TAG, "NumberFormatException during combat");
			}
		}
		
		// Removes only the combat entries that were shown, leaving all other rewards for later
		// handling.
		MoongaAPI.getInstance().getRewards().removeAll(toDeleteRewards);
	}

	/**
	 * Creates an animated result on the title.
	 */
	private void animResult() {
		/* Just play an animation */
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.result_scale);
		// Overrides the duration from the animation resource so the title animation lasts exactly
		// 2000 ms, matching the first fade-in offset below.
		anim.setDuration(2000);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Fills in the real gains once the 2000 ms title animation ends, just as the
				// coppers line starts fading in.
				initGains();
			}
		});

		// The three gain lines fade in one after another, 500 ms each, starting at 2000, 2500 and
		// 3000 ms, so the last one finishes at 3500 ms.
		Animation copper = new AlphaAnimation(0f, 1f);
		copper.setDuration(500);
		copper.setStartOffset(2000);

		Animation xp = new AlphaAnimation(0f, 1f);
		xp.setDuration(500);
		xp.setStartOffset(2500);

		Animation elo = new AlphaAnimation(0f, 1f);
		elo.setDuration(500);
		elo.setStartOffset(3000);

		elo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs after the ELO line has faded in; by then initGains has taken out the combat
				// rewards, so any entry left here came from another source.
				if (MoongaAPI.getInstance().getRewards().size() > 0) {
					MoongaAPI.getInstance().popRewards();
				}
			}
		});

		duelResultTitle.startAnimation(anim);
		duelResult.findViewById(R.id.duelresult_coppercoins_layout)
				.startAnimation(copper);
		duelResult.findViewById(R.id.duelresult_xp_layout).startAnimation(xp);
		duelResult.findViewById(R.id.duelresult_elo_layout)
				.startAnimation(elo);
	}

	public void release() {
		// Drops the held view and activity; getView returns null afterwards.
		this.duelResult = null;
		this.context = null;
	}
}
