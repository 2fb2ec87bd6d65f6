/*
 * Builds and runs the play menu screen. onCreate inflates the layout once, sets fonts and
 * backgrounds, and makes this object the touch listener of its buttons. init runs on each display:
 * it asks the API singleton for the online count and user info, plays entry animations, and starts
 * a loop that asks for the count again about once a minute until onDestroy clears isPlayShowed.
 * The user-info reply fills the profile panel and may show a tournament countdown. onTouch acts by
 * view id, mostly on ACTION_UP, and a NO_SESSION failure in any callback starts a new login.
 */
package prilador.client.gaming.moonga.android;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import prilador.client.android.flurry.FlurryManager;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;
import prilador.client.gaming.moonga.android.shop.MoongaShop;

public class MenuPlay extends AbstractView implements View.OnTouchListener
{
	
	/**
	 * Log tag used by every log line in this class.
	 */
	private static final String TAG = "MoongaPlay";
	
	/**
	 * Owning activity; used for inflating, loading resources, swapping the screen with
	 * setContentView, and closing the bottom menu.
	 */
	private MenuActivity context = null;
	/**
	 * Root of the inflated layout; null until onCreate runs, and getView calls onCreate again if
	 * it is still null.
	 */
	private View playView = null;
	
	/** Ce drapeau vaut TRUE ssi on est en attente d'un adversaire **/
	private boolean clickFlag = false;
	
	/**
	 * startTournament creates a countdown only while this is null, and nothing in the class sets
	 * it back to null.
	 */
	private CountDownTimer countDownTimer = null;	

	/**
	 * The online-count polling thread keeps running only while this is true; init() sets it to
	 * true and onDestroy() to false.
	 */
	private boolean isPlayShowed = true;

	/**
	 * Reply handler for searchGame. A failure puts back the idle background of the opponent button
	 * and clears clickFlag, so the next tap starts a fresh search.
	 */
	private MoongaFunctionResult searchGameResult = new MoongaFunctionResult() {
		
		@Override
		public void functionSucceeded(MoongaStatus status) 
		{
		}
		
		@Override
		public void functionFailed(MoongaStatus status) 
		{
			playView.findViewById(R.id.btn_opponent).setBackgroundResource(R.drawable.button3);
	        clickFlag = false;
			// Only a missing session leads to a new login; any other failure just resets the
			// button.
			if ( status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION ){
				LoginProcess login = new LoginProcess();
				login.login(context);
			}
		}
	};
	
	/**
	 * Shared by the first request in init and by the polling loop, so both update the same label.
	 */
	private MoongaFunctionResult getOnlinePlayersResult = new MoongaFunctionResult() {
		
		@Override
		public void functionSucceeded(MoongaStatus status) 
		{
			String  onlinePlayers = (String) status.getParameter("ONLINE_PLAYERS");
			try {
				// The suffix turns plural only above one: "5" gives "5 players", while "1" and "0"
				// give "1 player" and "0 player". Text that does not parse is logged and shown
				// without a suffix.
				if ( Integer.valueOf(onlinePlayers)>1 ){
					onlinePlayers += " players";
				} else{
					onlinePlayers += " player";
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "NumberFormatException");
			}
			((TextView)playView.findViewById(R.id.play_playerscount)).setText(onlinePlayers);
		}
		
		@Override
		public void functionFailed(MoongaStatus status) 
		{
			if ( status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION ){
				LoginProcess login = new LoginProcess();
				login.login(context);
			}
		}
	};
	
	/**
	 * Reply handler for getUserInfo. It fills the panel from the PlayBox player, grows the XP bar
	 * and then checks for a running tournament.
	 */
	private MoongaFunctionResult getUserInfoResult = new MoongaFunctionResult() {
		
		@Override
		public void functionSucceeded(MoongaStatus status) 
		{
			refreshUserInfo();
			//animate xp bar
			ScaleAnimation animation = new ScaleAnimation(0, 
					((float) ( PlayBox.getInstance().getPlayer().getPlayerXp() 
									- PlayBox.getInstance().getPlayer().getXpCurrentGrade() )) 
					/ 
					((float) ( PlayBox.getInstance().getPlayer().getXpNextGrade() 
									- PlayBox.getInstance().getPlayer().getXpCurrentGrade() )), 
					1, 1);
			// The X scale runs from 0 to the share of the current grade already earned, and Y
			// stays at 1. For example, XP 150 between grade bounds 100 and 200 gives
			// (150-100)/(200-100) = 0.5, a half bar. Fill-after keeps that final scale; without it
			// the bar would jump back to full width.
			animation.setFillAfter(true);
			playView.findViewById(R.id.play_userinfo_xpbar).startAnimation(animation);
			
			// Called only after refreshUserInfo, so the tournament panel appears over up-to-date
			// player values.
			tournamentEvent();
		}
		
		@Override
		public void functionFailed(MoongaStatus status) 
		{
			if ( status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION ){
				LoginProcess login = new LoginProcess();
				login.login(context);
			}
		}
	};
	
	/**
	 * The constructor builds the view right away, but no data is loaded until init is called.
	 */
	public MenuPlay(MenuActivity context, AbstractView parent)
	{
		super(parent);
		
		this.context = context;
		
		onCreate();
	}

	/**
	 * Only builds the view tree and makes no API calls. btn_opponent and btn_profiles get their
	 * backgrounds in init instead, because those depend on whether the stored pseudo is
	 * Unregistered.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate()
	{
		// ## VIEW INFLATE ##
		playView = LayoutInflater.from(context).inflate(R.layout.menu_play, null);;
		// ## BACKGROUND IMAGE ##
		playView.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.bgplay));
		
		// ################# SET FONTS #################
		((Button)playView.findViewById(R.id.btn_rules)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.btn_computer)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.btn_opponent)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.btn_profiles)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.play_ranking)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.play_onlineplayers)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_playerscount)).setTypeface(FontStyle.getAgrItalic(context , "fonts/agaramondpro_italic.otf"));
		((TextView)playView.findViewById(R.id.play_userinfo_username)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_userinfo_coppercoins)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_userinfo_elo)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_userinfo_silvercoins)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_userinfo_xp)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_userinfo_tournamentpoints)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.play_userinfo_getmore)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((TextView)playView.findViewById(R.id.play_tournament_title)).setTypeface(FontStyle.getKoriganBoldStyle(context , "fonts/koriganitcstd_bold.otf"));
		((TextView)playView.findViewById(R.id.play_tournament_lefttime)).setTypeface(FontStyle.getKoriganBoldStyle(context , "fonts/koriganitcstd_bold.otf"));
		((TextView)playView.findViewById(R.id.play_tournament_text_timeleft)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		((Button)playView.findViewById(R.id.play_tournament_leaderboard)).setTypeface(FontStyle.getNormalStyle(context , MoongaActivity.getNormalFonts()));
		
		// ################# SET ON-CLICK IMAGES BACKGROUND #################
		((Button)playView.findViewById(R.id.btn_rules)).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button));
		((Button)playView.findViewById(R.id.btn_computer)).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button));
		((Button)playView.findViewById(R.id.play_ranking)).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button2));
		((Button)playView.findViewById(R.id.play_onlineplayers)).setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button2));
		playView.findViewById(R.id.play_userinfo).setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(), R.drawable.scroll_profile));
		
		// ################# SET TOUCH LISTENER #################
		((Button)playView.findViewById(R.id.btn_rules)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.btn_computer)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.btn_opponent)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.btn_profiles)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.play_ranking)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.play_onlineplayers)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.play_tournament_leaderboard)).setOnTouchListener(this);
		((Button)playView.findViewById(R.id.play_userinfo_getmore)).setOnTouchListener(this);
	}

	
	/**
	 * Returns false so the touch is never consumed, and each Button still gets its normal press
	 * handling. Every action type reaches this method, but the screen changes happen only on
	 * ACTION_UP.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		switch ( view.getId() )
		{
			case R.id.play_userinfo_getmore:
				if( event.getAction()==MotionEvent.ACTION_UP ) {
					MoongaShop shop = new MoongaShop(context, this, 4);
				    context.setContentView(shop);
				}
				break;
			case R.id.btn_rules:
				if( event.getAction()==MotionEvent.ACTION_UP ) {
					FlurryManager.getInstance().logEvent("View tutorial");
					MoongaRule rule = new MoongaRule(context, this);
					context.setContentView(rule);	
				}
				break;
			// Solo play is ignored while any game mode other than NO_GAME is active. The early
			// return also skips dismissBottomMenu.
			case R.id.btn_computer:
				if ( MoongaAPI.getInstance().getCurrentGameMode() !=  MoongaAPI.GameMode.NO_GAME ){
					return false;
				}
				
				if ( event.getAction()==MotionEvent.ACTION_UP ) {
					FlurryManager.getInstance().logEvent("Play solo game");
					MoongaAPI.getInstance().initDuel(context);
				}
				break;
			case R.id.btn_opponent:
				// Only the TRAINING mode blocks this button, so a pending online search can still
				// be cancelled here.
				if ( MoongaAPI.getInstance().getCurrentGameMode() ==  MoongaAPI.GameMode.TRAINING ){
					return false;
				}
				
				if( event.getAction()==MotionEvent.ACTION_UP )  
				{				
					// Each ACTION_UP toggles the button: the first tap starts a search and shows
					// the waiting text, and the second tap stops it and restores the normal label
					// and background.
					if ( !clickFlag )
					{
						playView.findViewById(R.id.btn_opponent).setBackgroundResource(R.drawable.button);
		                ((Button)playView.findViewById(R.id.btn_opponent)).setText("Waitting for \nan opponent...");
		                clickFlag = true;
						FlurryManager.getInstance().logEvent("Play online game");
		                // If the search fails, searchGameResult clears clickFlag again, so the
		                // next tap starts a new search rather than a cancel.
		                MoongaAPI.getInstance().searchGame(context ,searchGameResult);	
		             } 
		             else
		             {
		            	 playView.findViewById(R.id.btn_opponent).setBackgroundResource(R.drawable.button3);
		            	 ((Button)playView.findViewById(R.id.btn_opponent)).setText( AndroidResources.getString(context.getResources(), R.string.text_opponent) );
		                 clickFlag = false;
		                 MoongaAPI.getInstance().stopSearchGame();
		             }	
				}
				break;
			case R.id.btn_profiles:
				if ( event.getAction()==MotionEvent.ACTION_UP ) {			
					PlatformProvider.getInstance(context).getTierPlatform().openProfile(context, this);
				}
				break;
			case R.id.play_tournament_leaderboard:
				if ( event.getAction()==MotionEvent.ACTION_UP ) {
					// Each tap builds a new web view wrapper with this screen as its parent.
					new MoongaWebview(this).reFreshView(MoongaConstants.MoongaUrl.TOURNAMENT.getUrl());				
				}
				break;
			case R.id.play_ranking:
				if ( event.getAction()==MotionEvent.ACTION_UP ) {
					new MoongaWebview(this).reFreshView(MoongaConstants.MoongaUrl.RANKING_URL.getUrl());				
				}
				break;
			case R.id.play_onlineplayers:
				if ( event.getAction()==MotionEvent.ACTION_UP ) {
					new MoongaWebview(this).reFreshView(MoongaConstants.MoongaUrl.ONLINE_PLAYERS_URL.getUrl());			
				}
				break;
		 }	
		
		// A touch closes the bottom menu; the view itself stays, and so does its polling.
		context.dismissBottomMenu();
		
		return false;
	}
	
	
	
	/**
	 * Runs each time the screen is shown, and unlike onCreate it reloads data and restarts the
	 * animations. clickFlag is reset only when no game is running.
	 */
	@Override
	public void init()
	{
		if ( MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.NO_GAME ){
			clickFlag = false;
		}
		

		MoongaAPI.getInstance().getOnlineUsers(getOnlinePlayersResult);
        MoongaAPI.getInstance().getUserInfo(getUserInfoResult);
        
        // Hidden until a user-info reply reports a non-empty tournament time.
        playView.findViewById(R.id.play_tournament_layout).setVisibility(View.GONE);
        
		// ## set backgrounds and the loading animation of the user flag ##
        playView.findViewById(R.id.play_playerscount).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.scroll_03) );
        // Loading art for the flag area, which refreshUserInfo later replaces with the
        // unregistered flag or the avatar.
        playView.findViewById(R.id.play_userinfo_userflag_layout).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.anim_loading) );
		AnimationDrawable userFlagAnimation = new AnimationDrawable();
		// Frames are looked up by the names loader1 to loader20 at runtime. At 50 ms each, one
		// full cycle takes 20 × 50 = 1000 ms, and an AnimationDrawable loops by default.
		for (int i = 1; i <= 20; i++) {
		    Drawable drawable = AndroidResources.getBitMapDrawable(context.getResources() , context.getResources().getIdentifier("loader"+i, "drawable", context.getPackageName())); 
		    userFlagAnimation.addFrame(drawable, 50);
		}
		// The animation is started only in startAnimations, once the layout has happened; it
		// cannot run before it is attached.
		playView.findViewById(R.id.play_userinfo_userflag).setBackgroundDrawable( userFlagAnimation );
		
        ((Button)playView.findViewById(R.id.btn_opponent)).setText( AndroidResources.getString(context.getResources(), R.string.text_opponent) );
        
		// An Unregistered pseudo swaps the two button backgrounds and turns the profile button
		// into a register/login entry.
		if ( Preferences.getStringValue(context, "Moonga", "pseudo").equals("Unregistered") ){
            ((Button)playView.findViewById(R.id.btn_opponent)).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button) );
			((Button)playView.findViewById(R.id.btn_profiles)).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button3) );
			((Button)playView.findViewById(R.id.btn_profiles)).setText(R.string.register_login);
		} else {
	        ((Button)playView.findViewById(R.id.btn_opponent)).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button3) );
			((Button)playView.findViewById(R.id.btn_profiles)).setBackgroundDrawable( AndroidResources.getBitMapDrawable(context.getResources() , R.drawable.button) );
			((Button)playView.findViewById(R.id.btn_profiles)).setText(R.string.profile);
		}
		
		// ## start animations ##
		startAnimations();
		
		// ## Đừng xóa đoạn code này. Nó giúp update số people online sau 1p ##
		isPlayShowed = true;
		// The counter starts at 1 and gains one per 500 ms sleep, so the first refresh fires when
		// it reaches 120, after 119 sleeps (about 59.5 s). Each later cycle also takes 119 sleeps.
		// Each init call starts another loop, and onDestroy stops them all through the flag they
		// share.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i=1;
				while ( isPlayShowed ){
					i++;
					try {
						// An interrupt is only logged, and the loop keeps running until the flag
						// is cleared.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.i(TAG, "Exception during refreshing online players user!");
					}
					if ( i >= 120 ){ //environ 1 minute
				        MoongaAPI.getInstance().getOnlineUsers(getOnlinePlayersResult);
				        i=1;
					}
				}
			}
		}).start();
		
		// Tells the activity which options set applies to this screen.
		context.setOptions(2);
	}

	
	
	
	
	
	/* ================================================================================================== */
	/* ================================== ANIMATIONS =========================================== */
	/* ================================================================================================== */
	
	@SuppressWarnings("deprecation")
	private void startAnimations()
	{
		// ## déclaration des animations ##
		TranslateAnimation leftOnlineplay = new TranslateAnimation(-Device.getScreenWidth()/2, 0, 0, 0);
		// The buttons slide in from half a screen width off either side over 300 ms. Offsets of 0,
		// 150 and 300 ms stagger them: ranking, computer, opponent on the left, and online
		// players, rules, profile on the right.
		leftOnlineplay.setDuration(300);
		leftOnlineplay.setStartOffset(300);
		TranslateAnimation leftTraining = new TranslateAnimation(-Device.getScreenWidth()/2, 0, 0, 0);
		leftTraining.setDuration(300) ;
		leftTraining.setStartOffset(150);
		TranslateAnimation leftRanking = new TranslateAnimation(-Device.getScreenWidth()/2, 0, 0, 0);
		leftRanking.setDuration(300);
		TranslateAnimation rightProfile = new TranslateAnimation(Device.getScreenWidth()/2, 0, 0, 0);
		rightProfile.setDuration(300);
		rightProfile.setStartOffset(300);
		TranslateAnimation rightRules = new TranslateAnimation(Device.getScreenWidth()/2, 0, 0, 0);
		rightRules.setDuration(300);
		rightRules.setStartOffset(150);
		TranslateAnimation rightOnlineplayers = new TranslateAnimation(Device.getScreenWidth()/2, 0, 0, 0);
		rightOnlineplayers.setDuration(300);
		Animation rightOnLine = AnimationUtils.loadAnimation(context, R.anim.alpha_transparent_to_1);
		// The players-count label fades in after the buttons have started.
		rightOnLine.setStartOffset(500);

		
		// ## début animation ##
		final AnimationDrawable userFlagAnimation = (AnimationDrawable) playView.findViewById(R.id.play_userinfo_userflag).getBackground();
		
		// The cast above needs init to have set the frame animation as the flag background first.
		// Starting it from a global layout callback means the view has been laid out by then.
		playView.findViewById(R.id.play_userinfo_userflag).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
            	userFlagAnimation.start();
            }
        });
		
		((Button)playView.findViewById(R.id.btn_opponent)).startAnimation(leftOnlineplay);
		((Button)playView.findViewById(R.id.btn_computer)).startAnimation(leftTraining);
		((Button)playView.findViewById(R.id.play_ranking)).startAnimation(leftRanking);
		((Button)playView.findViewById(R.id.btn_profiles)).startAnimation(rightProfile);
		((Button)playView.findViewById(R.id.btn_rules)).startAnimation(rightRules);
		((Button)playView.findViewById(R.id.play_onlineplayers)).startAnimation(rightOnlineplayers);
		// The user panel drops into place while the buttons slide in.
		playView.findViewById(R.id.play_userinfo).startAnimation( AnimationUtils.loadAnimation(context, R.anim.translate_down_to_0) );
		playView.findViewById(R.id.play_playerscount).startAnimation(rightOnLine);
	}
	
	
	
	
	
	
	/* ================================================================================================== */
	/* =========================================== Others ========================================== */
	/* ================================================================================================== */
	
	@SuppressWarnings("deprecation")
	private void refreshUserInfo()
	{
		// Guards against a reply arriving before the view exists.
		if ( playView != null )
		{
			((TextView)playView.findViewById(R.id.play_userinfo_username)).setText( PlayBox.getInstance().getPlayer().getLogin() );
			((TextView)playView.findViewById(R.id.play_userinfo_elo)).setText( PlayBox.getInstance().getPlayer().getEloPoints().toString() );
			((TextView)playView.findViewById(R.id.play_userinfo_coppercoins)).setText( PlayBox.getInstance().getPlayer().getCopperCoins().toString() );
			((TextView)playView.findViewById(R.id.play_userinfo_silvercoins)).setText( PlayBox.getInstance().getPlayer().getSilverCoins().toString() );
			((TextView)playView.findViewById(R.id.play_userinfo_xp)).setText( PlayBox.getInstance().getPlayer().getPlayerXp().toString() );
			
			// An Unregistered login shows its flag and hides the animated view. Otherwise the
			// avatar is shown, and a transparent colour replaces the loading animation.
			if ( PlayBox.getInstance().getPlayer().getLogin().equals("Unregistered") ){
				playView.findViewById(R.id.play_userinfo_userflag_layout).setBackgroundResource(R.drawable.unregistered_flag);
				playView.findViewById(R.id.play_userinfo_userflag).setVisibility(View.INVISIBLE);
			} else{
				playView.findViewById(R.id.play_userinfo_userflag_layout).setBackgroundResource(R.drawable.connected_avatar);
				playView.findViewById(R.id.play_userinfo_userflag).setBackgroundColor(Color.TRANSPARENT);
			}
			// The grade bar is updated with the other fields, so it matches the XP values just
			// written.
			setGradeBg();
		}
	}
	
	private void tournamentEvent()
	{
		// An empty left-time string means no tournament. onFinish writes an empty string back, so
		// a later check on the same player hides nothing it did not show.
		if ( !PlayBox.getInstance().getPlayer().getTournamentLeftTime().equals("") )
        {
			((TextView)playView.findViewById(R.id.play_userinfo_tournamentpoints)).setText( PlayBox.getInstance().getPlayer().getTournamentPoints() );
        	playView.findViewById(R.id.play_tournament_layout).setVisibility(View.VISIBLE);
			playView.findViewById(R.id.play_userinfo_layout_tournamentpoints).setVisibility(View.VISIBLE);
            playView.findViewById(R.id.play_tournament_layout).startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_up_to_0));
            // The panel is made visible before the countdown starts, so the first tick writes into
            // a shown label.
            startTournament();
        }
	}
	
	private void startTournament()
	{
		if ( countDownTimer == null )
		{
			try {
				// Expects "H:M:S". For example, "01:30:15" gives 1*3600 + 30*60 + 15 = 5415 s.
				// Fewer than three parts or a non-number throws, which is caught and logged, and
				// then no countdown starts. Any parts after the third are ignored.
				String[] timeLeft = PlayBox.getInstance().getPlayer().getTournamentLeftTime().split(":");
				int time=0;
				time = Integer.parseInt(timeLeft[0])*60*60 + Integer.parseInt(timeLeft[1])*60 + Integer.parseInt(timeLeft[2]);
				
				// time*1000 is computed in int, so it stays exact only up to 2,147,483 seconds.
				// The timer ticks once per second, and each tick rewrites the label.
				countDownTimer = new CountDownTimer(time*1000, 1000) {
				     @Override
					public void onTick(long millisUntilFinished) {
				         ((TextView)playView.findViewById(R.id.play_tournament_lefttime)).setText( millisToString(millisUntilFinished));
				     }
				     @Override
					public void onFinish() {
				    	 // Hides the panel, then clears the stored time so the tournament no
				    	 // longer counts as active.
				    	 tournamentFinished();
				    	 PlayBox.getInstance().getPlayer().setTournamentLeftTime("");
				     }
				 };
				 countDownTimer.start();
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "Unreadable tournament left time");
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
			
		}
	}
	
	private void tournamentFinished()
	{
		playView.findViewById(R.id.play_tournament_layout).setVisibility(View.GONE);
		playView.findViewById(R.id.play_userinfo_layout_tournamentpoints).setVisibility(View.GONE);
        // The exit animation runs on the layout that was just set to GONE.
        playView.findViewById(R.id.play_tournament_layout).startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_down_to_1));
	}
	
	
	private void setGradeBg()
	{
		// The grade is looked up by the player's grade name through the API and passed to the
		// custom bar view.
		MoongaGradeBar gradeBar = ((MoongaGradeBar)playView.findViewById(R.id.play_gradebar));
		gradeBar.setGrade( MoongaAPI.getInstance().getGrade(PlayBox.getInstance().getPlayer().getGradeName()) );
	}
	
	
	
	private String millisToString(long millisUntilFinished)
	{
		// Integer division drops partial seconds: 5,414,600 ms gives 5414 s.
		int timeleft = (int) (millisUntilFinished / 1000);
		
		// For 5415 s: h = 1, m = 1815 / 60 = 30, s = 15, printed as "01:30:15". The "00" pattern
		// pads to at least two digits, and 100 hours prints as "100".
		int h = timeleft / 3600;
		int m = timeleft % 3600 / 60;
		int s = timeleft % 3600 % 60;
		
		DecimalFormat decimalFormat=new DecimalFormat("00");
		
		return decimalFormat.format(h) + ":" + decimalFormat.format(m) + ":" + decimalFormat.format(s);
	}
	
	
	

	/* ================================================================================================== */
	/* =================================== GETTERS & SETTER ============================================= */
	/* ================================================================================================== */
	
	@Override
	public View getView()
	{
		// Builds the view lazily if it was never created.
		if ( playView == null ) {
			onCreate();
		}
		
		return playView;
	}


	@Override
	public void onDestroy() {
		// The polling loops see this flag only after their current 500 ms sleep, so one more
		// request can still go out.
		isPlayShowed = false;
		context.dismissBottomMenu();
	}
}
