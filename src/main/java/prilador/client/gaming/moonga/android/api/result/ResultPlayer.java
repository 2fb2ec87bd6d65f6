/*
 * Holds one duel participant's result as plain strings: name, id, the initial, final and onTime
 * values, and one ResultCard. Nothing is converted or validated; every field starts null and
 * changes only through its setter, which ResultFileParser calls while reading the result XML.
 */
package prilador.client.gaming.moonga.android.api.result;

public class ResultPlayer {

	public static final String TAG= "ResultPlayer";

	private String playerName = null;
	private String playerId = null;	
	/**
	 * setCardResult replaces this object rather than merging into it.
	 */
	private ResultCard cardResult = null;
	/**
	 * Stored exactly as the XML text, so callers must parse any numbers themselves; null means the
	 * element was absent or empty.
	 */
	private String  initialPV = null;
	private String  initialPP = null;
	private String  initialPPlayed = null;
	private String  initialCDPlayed = null;
	private String  finalPV = null;
	private String  finalPP = null;
	private String  finalDamage = null;
	/**
	 * onTime values come from the onTimeVariables section and are kept separate from the initial
	 * and final ones.
	 */
	private String  onTimePPlayed = null;
	private String  onTimeHealPoint = null;
	private String  onTimeDamage = null;
	private String  onTimeDeltapv = null;
	
	/**
	 * Creates the card holder at construction, so getCardResult returns an object the parser can
	 * write into right away; it is null only after setCardResult(null).
	 */
	public ResultPlayer(){
		cardResult = new ResultCard();
	}
	
	public void setPlayerName(String name){
		playerName = name; 
	}
	
	public String getPlayerName(){
		return playerName; 
	}
	
	public void setPlayerId(String id){
		playerId = id; 
	}
	
	public String getPlayerId(){
		return playerId; 
	}
	
	public void setCardResult(ResultCard cardRes){
		cardResult = cardRes; 
	}
	
	public ResultCard getCardResult(){
		return cardResult;
	}
	
	public void setInitialPV(String pv){
		initialPV = pv; 
	}
	
	public String getInitialPV(){
		return initialPV;
	}
	
	public void setInitialPP(String pp){
		initialPP = pp; 
	}
	
	public String getInitialPP(){
		return initialPP;
	}
	
	public void setInitialPPlayed(String pp){
		initialPPlayed = pp; 
	}
	
	public String getInitialPPlayed(){
		return initialPPlayed;
	}
	
	public void setInitialCDPlayed(String cd){
		initialCDPlayed = cd; 
	}
	
	public String getInitialCDPlayed(){
		return initialCDPlayed;
	}
	
	public void setFinalPV(String pv){
		finalPV = pv; 
	}
	
	public String getFinalPV(){
		return finalPV;
	}
	
	public void setFinalPP(String pp){
		finalPP = pp; 
	}
	
	public String getFinalPP(){
		return finalPP;
	}
	public void setFinalDamage(String dmg){
		finalDamage = dmg; 
	}
	
	public String getFinalDamage(){
		return finalDamage;
	}
	
	public void setOnTimePPlayed(String pp){
		onTimePPlayed = pp; 
	}
	
	public String getOnTimePPlayed(){
		return onTimePPlayed;
	}
	
	public void setOnTimeHealPoint(String hp){
		onTimeHealPoint = hp; 
	}
	
	public String getOnTimeHealPoint(){
		return onTimeHealPoint;
	}
	public void setOnTimeDamage(String damage){
		onTimeDamage = damage; 
	}
	
	public String getOnTimeDamage(){
		return onTimeDamage;
	}
	public void setOnTimeDeltapv(String deltapv){
		onTimeDeltapv = deltapv; 
	}
	
	public String getOnTimeDeltapv(){
		return onTimeDeltapv;
	}
	
}
