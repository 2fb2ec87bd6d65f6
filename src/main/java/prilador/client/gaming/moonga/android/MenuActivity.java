/*
 * Hosts the menu screens: it keeps one AbstractView as the current screen, swaps screens through
 * setContentView(AbstractView), and routes the back key and the options menu. On creation it
 * registers itself as the shared instance, loads music, copies login data into the PlayBox player
 * and sets option 1. Each onResume rebuilds the screen for the stored option through the bottom
 * menu, restarts the main theme if it is not playing, logs in again and reports any disconnection.
 * As the duel listener it opens DuelActivity when the player must play or wait for the opponent.
 */
package prilador.client.gaming.moonga.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.flurry.FlurryManager;
import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Preferences;
import prilador.client.android.util.Sound;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;
import prilador.client.gaming.moonga.android.duel.DuelActivity;
import prilador.client.gaming.moonga.android.duel.DuelListener;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

public class MenuActivity extends MoongaActivity implements DuelListener{
	
	private static final String tag = "MoongaMenu";
	
	private static List<Integer> musicRes = null;
	private static List<String> musicNames = null;
	
	/**
	 * Set in onCreate so other classes can reach the running instance through getMenuActivity.
	 */
	private static MenuActivity menuActivity = null;
	
	/**
	 * Current menu option, numbered 1 to 4 as in the bottom bar; showMenuPop shows nothing while
	 * it is 0.
	 */
	private int options = 0;
	private BottomMenuPop menuPop = null;
	private AbstractView currentOptionsView = null;
	
	public int getOptions() {
		return options;
	}
	public void setOptions(int options) {
		this.options = options;
	}
	
	public static MenuActivity getMenuActivity(){
		return menuActivity;
	}
	
	public static void setMenuActivity(MenuActivity moongaMenu){
		menuActivity = moongaMenu;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setMenuActivity(this);
		
		//set opening music info.
		musicRes = new ArrayList<Integer>();
		musicNames = new ArrayList<String>();
		// Resource ids and names are added in pairs, so index i of one list matches index i of the
		// other.
		musicRes.add(R.raw.maintheme);
		musicNames.add("maintheme");
		musicRes.add(R.raw.fightingtheme);
		musicNames.add("fightingtheme");
		//music initialization
		Sound.init(this, musicRes, musicNames);
		
		PlayBox.getInstance().getPlayer()
				.setLogin(PlatformProvider.getInstance(this).getTierPlatform().getLogin(this));
		PlayBox.getInstance().getPlayer()
				.setPassword(PlatformProvider.getInstance(this).getTierPlatform().getPassword(this));
		
		CardManager.openPlistTable(this);
		
		menuPop = new BottomMenuPop(this);
		
		// Starts on the home option, which onResume then displays.
		options = 1;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryManager.getInstance().setEnable(ApplicationProperties.getInstance().getBooleanProperty("flurryEnable"));
		FlurryManager.getInstance().startSession(this, ApplicationProperties.getInstance().getStringProperty("flurryApiKey"));
	}

	@Override
	public void onResume() {
		super.onResume();
		
        PlayBox.getInstance().setDuelListener(this);
        
        // Rebuilds the screen for the stored option on every resume; for options 1 to 4 this also
        // sets currentOptionsView, which onBackPressed and popBottomMenu use.
        menuPop.displayMenu(options);
        
        if (!Sound.getInstance().isPlaying("maintheme")) {
			Sound.getInstance().start("maintheme", true);
		}
        
		// A disconnection is read before the login, which resets the game, and told after it, since a
		// new login closes the dialogs shown before it.
		boolean duelDisconnected = PlayBox.getInstance().isDuelDisconnected();
		boolean deviceDisconnected = PlayBox.getInstance().isDeviceDisconnected();
		PlayBox.getInstance().getPlayer().setPassword(Preferences.getStringValue(MenuActivity.this, "Moonga",
		"pass"));
		PlayBox.getInstance().getPlayer().setEmail(Preferences.getStringValue(MenuActivity.this, "Moonga",
		"email"));
		
		LoginProcess login = new LoginProcess();
		login.login(this);

        if(duelDisconnected){
            DialogBox.show(this,
			               "Moonga",
		               AndroidResources.getString(this.getResources(), R.string.text_duel_disconnected), AndroidResources.getString(this.getResources(), R.string.ok), null,
                      	null);

    		// Once the player has been told, the game status goes back to UNKNOWN.
    		PlayBox.getInstance().setGameStatus(PlayBox.GameStatus.UNKNOWN);
        }

        if (deviceDisconnected) {
            DialogBox.show(this, "Moonga", AndroidResources
                           .getString(this.getResources(),
                                      R.string.text_disconnected_device), AndroidResources
                           .getString(this.getResources(), R.string.ok), null,
                           null);

            PlayBox.getInstance().setGameStatus(PlayBox.GameStatus.UNKNOWN);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Sound.getInstance().pause("maintheme");
		// The popup is closed on pause, so a resume starts with no popup showing.
		dismissBottomMenu();
	}
	
	@Override
	protected void onDestroy() {
		// Open dialogs are closed before the activity is torn down.
		DialogBox.close();
		super.onDestroy();
		Sound.getInstance().stop("maintheme");
        
        FlurryManager.getInstance().stopSession(this);
	}
	
	@Override
	public void onBackPressed() {
		// The current screen gets the first chance to handle the key. If it declines, the app goes
		// to that screen's parent, and only a screen with no parent asks whether to quit.
		if(!currentOptionsView.onBackPressed()){
			if(currentOptionsView.getParent() != null){
				setContentView(currentOptionsView.getParent());
			}else{
				DialogBox.DialogBoxInterface quitGame = new DialogBox.DialogBoxInterface() {

					@Override
					public void onLeftClick() {
						// Confirming calls stopGame, then ends the whole process instead of only
						// finishing the activity.
						stopGame();
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					@Override
					public void onRightClick() {
						return;
					}

				};
				DialogBox.show(this,
						AndroidResources.getString(this.getResources(),
								R.string.app_name),
						AndroidResources.getString(this.getResources(),
								R.string.leave_moonga),
						AndroidResources.getString(this.getResources(),
								R.string.yes),
						AndroidResources.getString(this.getResources(),
								R.string.no), quitGame);
			}
		}
	}
	
	/* Destroys the current view object, then shows and initializes the given one */
	public void setContentView(AbstractView view) {
		if(currentOptionsView!=null)
			currentOptionsView.onDestroy();
		// The overloaded Activity.setContentView(View) attaches the screen's root view.
		setContentView(view.getView());
		currentOptionsView = view;
		view.init();
	}
	
	public void popBottomMenu() {
		// menuPop is already created in onCreate, so this only covers a call made before that.
		if (menuPop == null) {
			menuPop = new BottomMenuPop(this);
		}
		menuPop.showMenuPop(options, currentOptionsView);
	}
	
	public void dismissBottomMenu() {
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}
	}
	
	@Override
	public void leftGame() {
	}

	@Override
	public void mustPlay() {
		// Both mustPlay and waitOpponent take the player to the duel screen.
		startActivity(new Intent(MenuActivity.this, DuelActivity.class));
	}

	@Override
	public void opponentHasPlayed() {
	}

	@Override
	public void playAnimation(MoongaResult moongaResult) {
	}

	@Override
	public void refreshDisplay() {
	}

	@Override
	public void stopGame() {
	}

	@Override
	public void duelEnded() {
	}

	@Override
	public void refreshPlayerTime() {
	}

	@Override
	public void waitOpponent() {
		startActivity(new Intent(MenuActivity.this, DuelActivity.class));
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item is added so the options menu is not empty.
        menu.add("Moonga");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	// Opening the options menu shows the bottom popup instead; returning false keeps the
    	// system menu from showing.
    	popBottomMenu();
		return false;
    }
    
	@Override
	public void engineGameUpdate() {
	}
	
	@Override
	public void duelRounding() {
	}
}
