/*
 * Shows the pre-duel screen that pairs the player with the opponent, then moves to the duel
 * selection page after a fixed pause. The constructor inflates the layout and sets fonts through
 * onCreate. init then reads both players from PlayBox and fills in names, grades and, for online
 * play, Elo figures. It starts the VS animation and launches DuelDisplay, which waits off the UI
 * thread and then asks the owning DuelActivity to show DUELSELECT. If either player is missing,
 * init stops the game instead.
 */
package prilador.client.gaming.moonga.android.duel;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaGradeBar;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Player;

public class DuelStart extends DuelView {
	private static final String TAG = "DuelStart";

	private Player player = null;
	private Player opponnent = null;

	private TextView opponnentName = null;
	private TextView userName = null;

	private ImageView startVS = null;
	
	
	/**
	 * Owning activity, used for inflation, resources, fonts and page switching; release sets it to
	 * null, so init and DuelDisplay need it still set.
	 */
	private DuelActivity context = null;
	private View duelStart=null;
	
	/**
	 * onCreate runs here, so the view tree exists as soon as the object is built and getView
	 * returns it until release.
	 */
	public DuelStart(DuelActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		onCreate();
	}

	@Override
	public View getView() {
		return duelStart;
	}

	/**
	 * Flags the player as in a game before any view work, then inflates duel_start with no parent
	 * and caches the three views init changes. Typefaces are applied once per inflation, so init
	 * only sets text and images.
	 */
	public void onCreate() {
		// Mark the player as being in a game
		MoongaAPI.getInstance().setIsInGame(true);

		duelStart = LayoutInflater.from(context).inflate(R.layout.duel_start, null);
		
		startVS = (ImageView) duelStart.findViewById(R.id.duelstart_vs);
		opponnentName = (TextView) duelStart.findViewById(R.id.duelstart_opponent_name);
		userName = (TextView) duelStart.findViewById(R.id.duelstart_user_name);
		
		userName.setTypeface(FontStyle.getAgrItalic(context, "fonts/agaramondpro_italic.otf"));
		opponnentName.setTypeface(FontStyle.getAgrItalic(context, "fonts/agaramondpro_italic.otf"));

		((TextView) duelStart.findViewById(R.id.duelstart_victory_elo)).setTypeface(FontStyle.getKoriganBoldStyle(context, "fonts/koriganitcstd_bold.otf"));
		((TextView) duelStart.findViewById(R.id.duelstart_defeat_elo)).setTypeface(FontStyle.getKoriganBoldStyle(context, "fonts/koriganitcstd_bold.otf"));
		((TextView) duelStart.findViewById(R.id.duelstart_opponent_elo)).setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		((TextView) duelStart.findViewById(R.id.duelstart_user_elo)).setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
	}

	@Override
	public void init() {
		opponnent = PlayBox.getInstance().getOpponent();
		player = PlayBox.getInstance().getPlayer();

		// Both players must be present; with either one null the screen is skipped and the
		// activity stops the game.
		if (opponnent != null && player != null) {
			// Training hides the three Elo areas; online play fills them with PlayBox's win and
			// loss deltas and each player's points. Any other mode leaves the layout's defaults.
			if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING) {
				duelStart.findViewById(R.id.duelstart_opponent_elo_layout).setVisibility(View.GONE);
				duelStart.findViewById(R.id.duelstart_user_elo_layout).setVisibility(View.GONE);
				duelStart.findViewById(R.id.duelstart_eloframe_layout).setVisibility(View.GONE);
			} else if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.ONLINE_PLAY) {
				((TextView) duelStart.findViewById(R.id.duelstart_victory_elo)).setText("Victory: +" + PlayBox.getInstance().getEloWin());
				((TextView) duelStart.findViewById(R.id.duelstart_defeat_elo)).setText("Defeat: -" + PlayBox.getInstance().getEloLose());
				((TextView) duelStart.findViewById(R.id.duelstart_opponent_elo)).setText(opponnent.getEloPoints().toString());
				((TextView) duelStart.findViewById(R.id.duelstart_user_elo)).setText(player.getEloPoints().toString());
				duelStart.findViewById(R.id.duelstart_eloframe_layout).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.elo_frame));
			}
			
			userName.setText(player.getDisplayLogin(context));
			opponnentName.setText(opponnent.getDisplayLogin(context));

			// The user slot always gets the connected avatar and the opponent slot the
			// unregistered flag, whatever the players' data.
			duelStart.findViewById(R.id.duelstart_user_flagimage).setBackgroundResource(R.drawable.connected_avatar);
			duelStart.findViewById(R.id.duelstart_opponent_flagimage).setBackgroundResource(R.drawable.unregistered_flag);
			
			duelStart.findViewById(R.id.duelstart).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.bg_battlestart));
			
			((MoongaGradeBar) duelStart.findViewById(R.id.duelstart_player_grade)).setGrade(MoongaAPI.getInstance().getGrade(player.getGradeName()));
			((MoongaGradeBar) duelStart.findViewById(R.id.duelstart_opponent_grade)).setGrade(MoongaAPI.getInstance().getGrade(opponnent.getGradeName()));

			this.startVS.setBackgroundDrawable(AndroidResources.getBitMapDrawable(this.context.getResources(), R.drawable.vs));
			final Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.scale1);
			this.startVS.startAnimation(animation);
			
			// The task starts after the screen is filled, so the VS animation plays during its
			// pause.
			new DuelDisplay().execute();
		} else {
			this.context.stopGame();
		}
	}

	@Override
	public void zoomClick() {

	}

	/**
	 * Holds the start screen for 2500 ms off the UI thread, then switches page in onPostExecute,
	 * which AsyncTask runs on the UI thread. As an inner class it reads context from the enclosing
	 * DuelStart when it finishes.
	 */
	class DuelDisplay extends AsyncTask<Void, Void, Void> {
		
		// Do the long running work in here
		protected Void doInBackground(Void... unused) {
			try {
				// SystemClock.sleep does not throw on interrupt, so the catch only logs unexpected
				// exceptions; null is returned either way and the page switch still happens.
				SystemClock.sleep(2500);
			} catch (Exception e) {
				Log.e(TAG, "Exception during logo display sleep", e);
			
			}

			return null;
		}

		// This is called when doInBackground() is finished
		protected void onPostExecute(Void unused) {
			PlayBox.getInstance().duelEnded(false);
			context.displayPage(DuelActivity.DUELSELECT);
		}
	}


	/**
	 * Drops the references to the inflated view and the activity; afterwards getView returns null.
	 */
	public void release(){
		duelStart=null;
		context=null;
	}
}
