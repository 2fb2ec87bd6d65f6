/*
 * Submits one player move in the current match and then updates the shared PlayBox state from the
 * reply. The constructor captures the move. execute puts match_id and dlci in the URL and sends
 * the move fields, the rndnocheck value and the dlci again as a form body. parseResponse copies
 * the attack spell of the played slot from the playing deck into the deck matrix, sets whether
 * this player played first from the XML GENERATED marker, and records the switch flag on the
 * played card.
 */
package prilador.client.gaming.moonga.android.api.functions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class EngineResult extends MoongaFunction {
	private static final String TAG = "EngineResult";
	
	private int cardSlot = 0;
	private int investingPP = 0;
	private boolean playSupportSpell = false;
	private boolean isSwitch = false;
	private int evolveLevel = 0;
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "engine.resultatxml.php?";
	private static final String MATCH_ID = "match_id";
	private static final String DLCI = "dlci";
	private static final String CARD_SLOT = "cardSlot";
	private static final String INVESTING_PP = "investingPP";
	private static final String RNDNOCHECK = "rndnocheck";
	private static final String PLAY_SUPPORT_SPELL = "playSupportSpell";
	private static final String CAPACITY_TRIGER = "capacityTrigger";
	private static final String EVOLVETOLEVEL = "evolveToLevel";
	
	/*
	 * Fields used for parsing
	 */
	private static final String XML_GENERATED = "XML GENERATED";
	
	/**
	 * The evolutionLevel argument is sent as evolveToLevel. For example, EngineResult(2, 3, true,
	 * false, 0) posts cardSlot=2, investingPP=3, playSupportSpell=5, capacityTrigger=0 and
	 * evolveToLevel=0.
	 */
	public EngineResult(int cardSlot, int investingPP, boolean playSupportSpell, boolean isSwitch, int evolutionLevel) {
		super(FUNCTION, TAG);
		this.cardSlot = cardSlot;
		this.investingPP = investingPP;
		this.playSupportSpell = playSupportSpell;
		this.isSwitch = isSwitch;
		this.evolveLevel = evolutionLevel;
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try {
			String url = getUrl() + MATCH_ID + "=" + PlayBox.getInstance().getMatchId() + "&" + DLCI + "=" + PlayBox.getInstance().getDlci();
			HttpPost post = new HttpPost(url);
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(CARD_SLOT, String.valueOf(cardSlot)));
			nameValuePairs.add(new BasicNameValuePair(INVESTING_PP, String.valueOf(investingPP)));
			nameValuePairs.add(new BasicNameValuePair(RNDNOCHECK, PlayBox.getInstance().getRndNoCheck().toString()));
			// The support-spell flag is sent as 5 or 0, while the switch flag below goes out as
			// capacityTrigger 1 or 0.
			nameValuePairs.add(new BasicNameValuePair(PLAY_SUPPORT_SPELL, playSupportSpell ? "5" : "0"));
			nameValuePairs.add(new BasicNameValuePair(DLCI, PlayBox.getInstance().getDlci()));
			nameValuePairs.add(new BasicNameValuePair(CAPACITY_TRIGER, isSwitch ? "1" : "0"));
			nameValuePairs.add(new BasicNameValuePair(EVOLVETOLEVEL, String.valueOf(evolveLevel)));
			
			for (NameValuePair valuePair : nameValuePairs) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = " + valuePair.getValue());
			}
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			execute(post, managerCallback);
		} catch (Exception e) {
			Log.e(TAG, "Exception during engine result execution", e);
			// Besides being logged, a failure while building or sending the request is reported to
			// the callback as a KO status carrying the exception.
			managerCallback.functionFailed(new MoongaStatus(MoongaStatus.StatusCode.KO, "EngineResult.execute", e));
		}
	}

	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		// Only slots 1 to 4 copy a spell; any other cardSlot, such as 0, leaves the matrix
		// unchanged.
		switch (cardSlot) {
			case 1:
				PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().setAttackSpell1(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell1());
				break;
			case 2:
				PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().setAttackSpell2(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell2());
				break;
			case 3:
				PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().setAttackSpell3(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell3());
				break;
			case 4:
				PlayBox.getInstance().getPlayer().getPlayingDeckMatrix().setAttackSpell4(PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4());
			default:
				break;
		}
		
		// A reply with the XML GENERATED marker sets isPlayedFirst to false; any other reply,
		// including an empty one, sets it to true.
		if (moongaResponse.has(XML_GENERATED)) {
			PlayBox.getInstance().setIsPlayedFirst(false);
		} else {
			PlayBox.getInstance().setIsPlayedFirst(true);
		}
		
		// The played card is marked with the same switch flag that was sent as capacityTrigger.
		PlayBox.getInstance().getPlayer().getPlayedCard().setSwitchedOrBoosted(isSwitch);
		
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "EngineResult.parseResponse");
	}
}
