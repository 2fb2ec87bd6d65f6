/*
 * Exposes the game's server API as a single eagerly created singleton that forwards almost every
 * call to a replaceable state object, so what a call does depends on whether that state is logged
 * in or not. changeState stops the outgoing state's game task before swapping in the new one, and
 * logout uses it to return to a fresh unlogged state. register and resetPassword bypass the state
 * and run their tasks directly. The instance also keeps session flags, the current game mode and
 * the current activity, parses grade strings into Grade objects, posts network messages to its
 * handler and collects rewards in groups of three.
 */
package prilador.client.gaming.moonga.android.api;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Device;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaHandler;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.functions.Profile;
import prilador.client.gaming.moonga.android.api.functions.ResetPassword;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.Grade;

/**
 * MoongaAPI
 * Facade class for the API
 */
public class MoongaAPI implements MoongaAPIFunctions {
	
	private final static String TAG = "MoongaAPI";
	
	/**
	 * Built during class initialization, so ApplicationProperties must already answer
	 * "serverAddress" the first time this class is touched.
	 */
	private final static MoongaAPI INSTANCE = new MoongaAPI();

	/**
	 * Set to an unlogged state by the constructor, and setCurrentState ignores null, so this is
	 * never null once construction finishes.
	 */
	private MoongaAPIState currentState = null;
	
	/**
	 * Boxed flags like this one are read and written only inside blocks synchronized on this
	 * instance, the same monitor the synchronized accessors use.
	 */
	private Boolean isLoginFailed = false;
	
	private Boolean isConcedeGame = false;
	
	/**
	 * The constructor always replaces this initial value with the "serverAddress" property, so the
	 * literal is never seen after construction.
	 */
	private String referenceProtocolFqdn = "http://api.game.example/RCAndroid/";
	
	private boolean isInGame = false;

	private MoongaActivity currentActivity = null;
	
	/**
	 * Receives the what=1 messages that checkNetWork posts.
	 */
	private MoongaHandler handler = new MoongaHandler();
	
	/**
	 * Reset to NO_GAME by stopSearchGame and stopGame; nothing in this class sets the other modes.
	 */
	private GameMode currentGameMode = GameMode.NO_GAME;
	
	
	private MoongaAPI() {
		this.currentState = new MoongaAPIUnlogged();
		referenceProtocolFqdn = ApplicationProperties.getInstance().getStringProperty("serverAddress");
		
	}

	public static MoongaAPI getInstance() {
		return INSTANCE;
	}
	
	/**
	 * newState must not be null, because its toString is called while building the log line;
	 * stopGameTask runs first so the outgoing state, not the new one, stops its task.
	 */
	public void changeState(MoongaAPIState newState) {
		stopGameTask();
		Log.i(TAG, new StringBuilder("Changing state: ")
				.append(this.currentState.toString()).append(" -> ")
				.append(newState.toString()).toString());

		this.setCurrentState(newState);
	}
	
	@Override
	public void login(Context context, MoongaFunctionResult functionResult) {
		getCurrentState().login(context, functionResult);		
	}

	@Override
	public void deck(Context context, MoongaFunctionResult functionResult) {
		getCurrentState().deck(context, functionResult);

	}

	@Override
	public void getCollection(Context context, Card.CardType cardType,
			MoongaFunctionResult functionResult) {
		getCurrentState().getCollection(context, cardType, functionResult);
	}

	@Override
	public void modifyDeck(Integer cardId, String cardSlot,
			MoongaFunctionResult functionResult) {
		getCurrentState().modifyDeck(cardId, cardSlot, functionResult);
	}

	@Override
	public void getCardImage(String imageResolution, Card.CardImageSize imageSize,
			Card.CardImageExtension imageExtension, Integer cardIdReference,
			MoongaFunctionResult functionResult, String imageFileName) {
		getCurrentState().getCardImage(imageResolution, imageSize,
				imageExtension, cardIdReference, functionResult, imageFileName);

	}
	

	@Override
	public void testLogin(MoongaFunctionResult functionResult) {
		getCurrentState().testLogin(functionResult);
	}

	@Override
	public boolean isLoginFailed() {
		synchronized (this) {
			return this.isLoginFailed;
		}
	}

	public void setIsLoginFailed(boolean isLoginFailed) {
		synchronized (this) {
			this.isLoginFailed = isLoginFailed;
		}
		
	}

	@Override
	public void getUserInfo(MoongaFunctionResult functionResult) {
		getCurrentState().getUserInfo(functionResult);
		
	}

	@Override
	public void engineResult(int selectedCard, int powerLevel,
			boolean hasSpell, boolean hasSwitch, int evolveLevel,
			MoongaFunctionResult functionResult) {
		getCurrentState().engineResult(selectedCard, powerLevel, hasSpell, hasSwitch, evolveLevel, functionResult);		
	}

	@Override
	public void initDuel(Context context) {
		getCurrentState().initDuel(context);
	}

	@Override
	public void playDuel() {
		getCurrentState().playDuel();
	}

	@Override
	public void engineGame() {
		getCurrentState().engineGame();
		
	}

	@Override
	public void searchGame(Context context, MoongaFunctionResult functionResult) {
		getCurrentState().searchGame(context, functionResult);
		
	}

	@Override
	public void stopSearchGame() {
		// The mode is cleared before delegating, so it ends up NO_GAME whatever the current state
		// does with the call.
		setCurrentGameMode(GameMode.NO_GAME);
		getCurrentState().stopSearchGame();
	}
	
	@Override
	public void remoteRegister(Context context, MoongaFunctionResult functionResult){
		getCurrentState().remoteRegister(context, functionResult);
	}
	
	/**
	 * Runs whether or not anyone is logged in, since it does not go through the current state.
	 */
	@Override
	public void register(MoongaFunctionResult functionResult){
		Profile register = new Profile();
		register.execute(functionResult);
	}
	
	@Override
	public void updateProfile(String oldPassword, MoongaFunctionResult functionResult){
		getCurrentState().updateProfile(oldPassword, functionResult);
	}

	@Override
	public void startGameTask() {
		getCurrentState().startGameTask();
	}

	@Override
	public void stopGameTask() {
		getCurrentState().stopGameTask();
	}
	
	/**
	 * Clears the game mode, then stops the task through the current state, the same stop that
	 * changeState performs.
	 */
	public void stopGame(){
		setCurrentGameMode(GameMode.NO_GAME);
		stopGameTask();
	}

	@Override
	public void getPlist(Context context, MoongaFunctionResult functionResult) {
		getCurrentState().getPlist(context, functionResult);
	}
	
	@Override
	public void concedeGame(){
		getCurrentState().concedeGame();
	}

	@Override
	public void getResultFile(MoongaFunctionResult functionResult){
		getCurrentState().getResultFile(functionResult);
	}

	@Override
	public void buyBooster(Context context, String productId, MoongaFunctionResult functionResult) {
		getCurrentState().buyBooster(context, productId, functionResult);
	}

	@Override
	public void getOnlineUsers(MoongaFunctionResult functionResult) {
		getCurrentState().getOnlineUsers(functionResult);
	}
	
	/**
	 * Like register, this ignores the current state and starts the ResetPassword task directly.
	 */
	@Override
	public void resetPassword(String string, MoongaFunctionResult functionResult) {
		ResetPassword mResetPassword = new ResetPassword(string);
		mResetPassword.execute(functionResult);
	}

	@Override
	public void getOffers(MoongaFunctionResult functionResult) {
		getCurrentState().getOffers(functionResult);
	}
	
	@Override
	public void getCardOffers(String cardId, MoongaFunctionResult functionResult) {
		getCurrentState().getCardOffers(cardId, functionResult);
	}
	
	@Override
	public void buyCard(String transactionId, MoongaFunctionResult functionResult) {
		getCurrentState().buyCard(transactionId, functionResult);
	}

	@Override
	public void sellCard(String cardCode, String cardPrice, MoongaFunctionResult functionResult) {
		getCurrentState().sellCard(cardCode, cardPrice, functionResult);
	}

	@Override
	public void getPlayerTransactions(MoongaFunctionResult functionResult) {
		getCurrentState().getPlayerTransactions(functionResult);
	}
	
	@Override
	public void withdrawCard(String transactionId, MoongaFunctionResult functionResult) {
		getCurrentState().withdrawCard(transactionId, functionResult);
	}
	
	@Override
	public void getPrices(){
		getCurrentState().getPrices();
	}

	/**
	 * Prefixes are tried in the order cuivre, argent, or, diamant, and anything else gives an
	 * empty name with stage 0 and progress 0. Example: "argent2-7" goes to parse("argent", ...),
	 * which returns {"argent","2","7"}, so the Grade has stage 2 and progress 7.
	 */
	public Grade getGrade(String string) {
		String[] gradeStr = new String[3];
		if(string.startsWith("cuivre")){
			gradeStr = parse("cuivre", string);
			}else if(string.startsWith("argent")){
					gradeStr = parse("argent", string);
					}else if(string.startsWith("or")){
							gradeStr = parse("or", string);
							}else if(string.startsWith("diamant")){
								gradeStr = parse("diamant", string);
							}else{
								gradeStr[0] = "";
								gradeStr[1] = "0";
								gradeStr[2] = "0";
							   }
		Grade g = new Grade(gradeStr[0]);
		// Both parseInt calls cannot fail, because every path above leaves numeric text in
		// positions 1 and 2, either validated digits or "0".
		g.setGradeStage(Integer.parseInt(gradeStr[1])); 
		g.setGradeProgress(Integer.parseInt(gradeStr[2]));
		return g;
	}
	
	// Splits "<metal><stage>-<progress>"; falls back to an empty grade when out of range, not numeric
	// or without the dash
	private String[] parse(String metal, String string) {
		String[] t = new String[3];
		t[0]= metal;
		// replace removes every occurrence of the metal name, not just the leading one; for
		// "or1-5" this leaves "1-5", which splits into {"1","5"}.
		String[] l = string.replace(metal, "").split("-");
		try {
			// These are copied before being parsed, so on a parse failure the catch must overwrite
			// them with the fallback values.
			t[1]= l[0];
			t[2]= l[1];		
			int x = Integer.parseInt(l[0]);
			int y = Integer.parseInt(l[1]);
			
			// Both bounds are exclusive: stage must be 1 to 3 and progress 1 to 15. "diamant3-15"
			// is kept, while "cuivre4-2" or "or0-5" becomes the empty grade.
			if(x>0 && x<4 && y>0 && y<16){
				
			}else{
				t[0]= "";
				t[1]= "0";
				t[2]= "0";			
			}
			
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			t[0]= "";
			t[1]= "0";
			t[2]= "0";	
		}
		return t;
		
	}

	public boolean isConcedeGame() {
		synchronized (this) {
			return this.isConcedeGame;
		}
	}

	public void setIsConcedeGame(boolean isConcedeGame) {
		synchronized (this) {
			this.isConcedeGame = isConcedeGame;
		}
		
	}

	public MoongaAPIState getCurrentState() {
		synchronized (this) {
			return this.currentState;
		}
	}

	/**
	 * A null argument is ignored, leaving the previous state in place.
	 */
	public void setCurrentState(MoongaAPIState currentState) {
		if(currentState != null){
			synchronized (this) {
				this.currentState = currentState;
			}
		}
	}

	/**
	 * Going through changeState means the current state's game task is stopped before the new
	 * unlogged state takes over.
	 */
	public void logout() {
		changeState(new MoongaAPIUnlogged());
		
	}

	public synchronized MoongaActivity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized void setCurrentActivity(MoongaActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void restartApp() {
		
	}

	public String getReferenceProtocolFqdn() {
		return referenceProtocolFqdn;
	}

	/**
	 * Only replaces the value in memory for this instance; the property it was read from is left
	 * as it was.
	 */
	public void saveReferenceProtocolFqdn(String protocolFqdn) {
		referenceProtocolFqdn = protocolFqdn;
	}

	public synchronized boolean isInGame() {
		return isInGame;
	}

	public synchronized void setIsInGame(boolean isInGame) {
		this.isInGame = isInGame;
	}

	public GameMode getCurrentGameMode() {
		synchronized (this) {
			return currentGameMode;
		}
	}

	public void setCurrentGameMode(GameMode currentGameMode) {
		synchronized (this) {
			this.currentGameMode = currentGameMode;
		}
	}
	
	public MoongaHandler getHandler() {
		return handler;
	}

	/**
	 * Both branches post a what=1 message whose obj is display text. With no network the text is
	 * network_unavailable, plus airplane_mode_on when airplane mode is on; otherwise the text is
	 * no_network_connection.
	 */
	public void checkNetWork(){
		Context context = Application.getAppContext();
		   Message msg = new Message();
		
		   if(!Device.isNetWorkAvailable(context)){
			   String mess = AndroidResources.getString(Application.getAppContext().getResources(), R.string.network_unavailable);
			   if( Device.isAirplaneMode(context))mess +=AndroidResources.getString(Application.getAppContext().getResources(), R.string.airplane_mode_on);
			   msg.obj = mess;
			   msg.what = 1;
			   getHandler().sendMessage(msg);
			   
		   }else{
			   msg.obj = AndroidResources.getString(Application.getAppContext().getResources(), R.string.no_network_connection);
			   msg.what = 1;
			   getHandler().sendMessage(msg);
			   
		   }

	}
	
	
	public void popRewards(){
		// Requires a current activity to have been set with setCurrentActivity, since notification
		// is called on it directly.
		getInstance().getCurrentActivity().notification();
	}

	public enum GameMode{
		NO_GAME, TRAINING, ONLINE_PLAY;
	}
	
	// Groups the flat list into rewards of three entries each
	public void addRewards(List<String> rewardsPlus) {
		// Integer division drops any leftover entries: with 7 strings, two rewards are built from
		// indices 0 to 5 and index 6 is ignored. New rewards are appended to the existing list.
		int size = rewardsPlus.size()/3;
		for(int i = 0;i<size;i++){
			List<String> reward = new ArrayList<String>();
			for(int j = 0;j<3;j++){
				reward.add(rewardsPlus.get((i*3)+j));
			}
			rewards .add(reward);
		}
	}
	
	public List<List<String>> getRewards() {
		// Returns the live list itself, so changes made by callers show up here.
		return rewards;
	}
	/**
	 * Builds up across addRewards calls; nothing in this class removes entries.
	 */
	List<List<String>> rewards = new ArrayList<List<String>>();

}
