/*
 * Hosts a duel as a series of page objects, swapping the screen content to one DuelView at a time.
 * While resumed it is the duel listener of the shared PlayBox and forwards each game callback to
 * the current page, so whichever page is showing reacts to game events. It also keeps the last
 * known health and power of both sides for the pages to read, and runs the concede dialog, which
 * is cancelled whenever the page changes or the duel ends.
 */
package prilador.client.gaming.moonga.android.duel;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Sound;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaGradeBar;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Grade;
import prilador.client.gaming.moonga.android.api.player.Player;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;

public class DuelActivity extends MoongaActivity implements DuelListener
{

	
	/**
	 * Page ids accepted by displayPage; each maps to one DuelView class.
	 */
	public static final int DUELSTART 	= 0;
	public static final int DUELSELECT 	= 1;
	public static final int DUELCARD 	= 2;
	public static final int DUELROUND 	= 3;
	public static final int DUELRESULT 	= 4;
	
	/**
	 * The concede dialog or null; a new concedeGame call replaces it, and page changes, duelEnded
	 * and onDestroy cancel it.
	 */
	private Dialog dialog 				= null;
	
	private PlayerResult player			= null;
	private PlayerResult opponent		= null;

	/**
	 * Created with the activity on the main thread; getHandler rebuilds it only if it has become
	 * null.
	 */
	private Handler handler = new Handler();
	private DuelView currentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Both results exist before the first page is built, so pages can read them from their
		// init.
		player = new PlayerResult();
		opponent = new PlayerResult();
		displayPage(DUELSTART);
	}

	
	
	/**
	 * Registers as listener on every resume, and in TRAINING mode calls engineGame on every resume
	 * as well.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		PlayBox.getInstance().setDuelListener(this);
		Sound.getInstance().start("fightingtheme", true);
		if(MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING)
			MoongaAPI.getInstance().engineGame();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		Sound.getInstance().pause("fightingtheme");
	}

	/**
	 * Cleanup runs whether the activity ends via stopGame or otherwise: music stops, the API is
	 * told the game is over and its task is stopped.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Sound.getInstance().stop("fightingtheme");
		MoongaAPI.getInstance().setIsInGame(false);
		MoongaAPI.getInstance().stopGameTask();
		if(dialog!=null && dialog.isShowing())
			dialog.cancel();
		dialog =null;
	}


	/**
	 * An id outside the five constants leaves currentView unchanged, so that page's view is set
	 * again and its init runs again. The open dialog is cancelled before the content swaps, and
	 * init runs only after the page's view is on screen.
	 */
	public void displayPage(int duelPage) 
	{
		DuelView newView = null;
		switch (duelPage) 
		{
		case DUELSTART:
			newView = new DuelStart(this, null);
			break;
		case DUELSELECT:
			newView = new DuelSelect(this, null);
			break;
		case DUELCARD:
			newView = new DuelCard(this, null);
			break;
		case DUELROUND:
			newView = new DuelRounding(this, null);
			break;
		case DUELRESULT:
			newView = new DuelResult(this, null);
			break;
		}
		
		if(newView!=null)
		{
			currentView = newView;
		}
		
		if(dialog!=null)
		{
			if(dialog.isShowing())
				dialog.cancel();
		}
		setContentView(currentView.getView());
		currentView.init();
	}


	public Handler getHandler() 
	{
		if(handler == null)
			handler  = new Handler();
		return handler ;
	}
	
	/**
	 * Back only opens the concede dialog while the duel result is still UNKNOWN; super is not
	 * called, so back never closes the activity directly.
	 */
	@Override
	public void onBackPressed() 
	{
		if(PlayBox.getInstance().getDuelResult()==PlayBox.GameStatus.UNKNOWN)
			concedeGame();
	}
	

	/**
	 * Copies only health and power from the two game players into the stored results.
	 */
	public void setPlayersFingthingResult(Player player, Player opp) 
	{
		this.player.setHealth(player.getHealthPoint());
		this.player.setPower(player.getPowerPoint());
		
		opponent.setHealth(opp.getHealthPoint());
		opponent.setPower(opp.getPowerPoint());
	}


	/**
	 * Every size derives from DuelDeck.IMAGE_WIDTH in integer steps, left to right. Example:
	 * IMAGE_WIDTH 190 gives width 100, grade bar height 190*10*27/19/100 = 27, and PP/HP bar
	 * height 222300/19 = 11700, then /84 = 139.
	 */
	public View createUserDetail(Drawable profile, Grade grade, int power, int health)
	{
		
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(DuelDeck.IMAGE_WIDTH*10/19, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ImageView user = new ImageView(this);
		user.setLayoutParams(new ViewGroup.LayoutParams(DuelDeck.IMAGE_WIDTH*10/19, DuelDeck.IMAGE_WIDTH*10/19));
		user.setBackgroundDrawable(profile);
		
		MoongaGradeBar gradeBar = new MoongaGradeBar(this);
		gradeBar.setLayoutParams(new ViewGroup.LayoutParams(DuelDeck.IMAGE_WIDTH*10/19, DuelDeck.IMAGE_WIDTH*10*27/19/100));
		gradeBar.setGrade(grade);
		
		DuelUserPPAndHPBar ppAndHPBar = new DuelUserPPAndHPBar(this);
		ppAndHPBar.setLayoutParams(new ViewGroup.LayoutParams(DuelDeck.IMAGE_WIDTH*10/19, DuelDeck.IMAGE_WIDTH*10*117/19/84));
		ppAndHPBar.setBackgroundDrawable(AndroidResources.getBitMapDrawable(getResources(), R.drawable.scroll_duel_pp_pv));
		ppAndHPBar.setHP(health);
		ppAndHPBar.setPP(power);
		
		ll.addView(user);
		ll.addView(gradeBar);
		ll.addView(ppAndHPBar);
		
		return ll;
	}
	
	/**
	 * Builds a fresh dialog on each call. It is not cancelable, so only its close button or
	 * another path shown here dismisses it.
	 */
	public void concedeGame() 
	{
		View view = LayoutInflater.from(this).inflate(R.layout.duel_concede_window, null);
		TextView title = (TextView) view.findViewById(R.id.duel_concedewindow_title);
		title.setTypeface(FontStyle.getNormalStyle(this, MoongaActivity.getNormalFonts()));
		final Button closeMenu = (Button) view.findViewById(R.id.duel_concedewindow_closemenu);
		closeMenu.setTypeface(FontStyle.getNormalStyle(this, MoongaActivity.getNormalFonts()));
		
		TextView detail = (TextView) view.findViewById(R.id.duel_concedewindow_detail);
		detail.setTypeface(FontStyle.getNormalStyle(this, MoongaActivity.getNormalFonts()));
		
		final ProgressBar loader = (ProgressBar) view.findViewById(R.id.duel_concedewindow_loader);
		loader.setVisibility(View.GONE);
		Button leaveGame = (Button) view.findViewById(R.id.duel_concedewindow_leavegame);
		leaveGame.setTypeface(FontStyle.getNormalStyle(this, MoongaActivity.getNormalFonts()));
		
		dialog = new Dialog(this, R.style.Dialog_NoTitle);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		
		closeMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		
		leaveGame.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// After asking the API to concede, the close button is hidden and the loader
				// shown; only TRAINING and NO_GAME modes finish the activity here, otherwise the
				// dialog stays up with the loader.
				MoongaAPI.getInstance().concedeGame();
				loader.setVisibility(View.VISIBLE);
				closeMenu.setVisibility(View.GONE);
				if(MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING || MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.NO_GAME)
				{
					stopGame();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Game callbacks from here on are forwarded unchanged to whichever page is current.
	 */
	@Override
	public void mustPlay()
	{
		currentView.mustPlay();
	}
	
	@Override
	public void waitOpponent()
	{
		currentView.waitOpponent();
	}

	@Override
	public void duelEnded()
	{
		// Cancelled first, so a concede dialog never sits over the result announcement.
		if(dialog!=null)
		{
			if(dialog.isShowing())
				dialog.cancel();
		}
		
		// On a WIN the result page appears only after the player presses OK; any other result goes
		// there at once.
		if(PlayBox.getInstance().getDuelResult()==PlayBox.GameStatus.WIN)
		{
			DialogBox.show(this,AndroidResources.getString(getResources(), R.string.duel),AndroidResources.getString(getResources(), R.string.opponent_abandon_game_you_win), AndroidResources.getString(getResources(), R.string.ok), null, new DialogBox.DialogBoxInterface()
			{
				@Override
				public void onRightClick(){}

				@Override
				public void onLeftClick()
				{
					displayPage(DUELRESULT);
				
				}
			});
		}
		else
		{
			displayPage(DUELRESULT);
		}
	}

	@Override
	public void refreshPlayerTime()
	{
		currentView.refreshPlayerTime();
	}

	@Override
	public void opponentHasPlayed()
	{
		currentView.opponentHasPlayed();
		
	}

	@Override
	public void leftGame()
	{
		currentView.leftGame();
	}
	
	@Override
	public void playAnimation(final MoongaResult result)
	{
		currentView.playAnimation(result);
	}
	
	@Override
	public void engineGameUpdate()
	{
		currentView.engineGameUpdate();
	}

	@Override
	public void refreshDisplay()
	{
		currentView.refreshDisplay();
	}


	@Override
	public void duelRounding()
	{
		currentView.duelRounding();
	}

	/**
	 * Finishing the activity triggers onDestroy, which does the game cleanup.
	 */
	@Override
	public void stopGame()
	{
		finish();
	}
	

	public PlayerResult getPlayer()
	{
		return player;
	}
	
	public PlayerResult getOpponent()
	{
		return opponent;
	}

	/**
	 * Inner class, so each result belongs to this activity; both values start at their maxima
	 * until setPlayersFingthingResult overwrites them.
	 */
	public class PlayerResult
	{
		
		private int health	= Player.MAX_HEALTH_POINT;
		private int power	= Player.MAX_POWER_POINT;
		
		public int getPower()
		{
			return power;
		}

		public void setPower(int power)
		{
			this.power = power;
		}

		public int getHealth()
		{
			return health;
		}

		public void setHealth(int health)
		{
			this.health = health;
		}
		
	}
}
