/*
 * Turns a duel result XML string into a MoongaResult by walking it once, forward, with an XmlPull
 * parser. parse creates the result objects and calls parseTag on the first start tag. parseTag
 * sends the dlinfo, players and cards sections to their own methods. For each child element,
 * players and cards decide whether it belongs to the local user or the opponent, then descend into
 * its status sub-sections. Each section method reads events until the end tag with its own name,
 * so on return the parser sits on that end tag and the caller just continues. Leaf values are
 * copied as raw text into the ResultPlayer or ResultCard chosen by the two opponent flags.
 */
package prilador.client.gaming.moonga.android.api.result;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class ResultFileParser {

	public static final String TAG = "ResultFileParser";

	//parse tags
	private static final String MOONGARESULT = "moongaresult";
	/**
	 * Names are matched with String.equals against the local name, so spelling and case must match
	 * the XML exactly. damage, pv, pp, id and other names are shared by several sections; which
	 * setter receives them depends only on the method that is reading.
	 */
	private static final String DLINFO = "dlinfo";
	private static final String ROUNDNO = "roundno";
	private static final String DLID = "dlid";
	private static final String LASTPLAYDATE = "lastPlayDate";
	private static final String PLAYERS = "players";
	private static final String PLAYER = "player";
	private static final String INITIALPLAYERSTATUS = "initialPlayerStatus";
	private static final String PV = "pv";
	private static final String PP = "pp";
	private static final String PPPLAYED = "ppPlayed";
	private static final String CARDPLAYED = "cardPlayed";
	private static final String FINALPLAYERSTATUS = "finalPlayerStatus";
	private static final String DAMAGE = "damage";
	private static final String ONTIMEVARIALBLES = "onTimeVariables";
	private static final String HEALPOINT = "healPoint";
	private static final String DELTAPV = "deltapv";
	private static final String CARDS = "cards";
	private static final String CARD = "card";
	private static final String INITIALCARDSTATUS = "initialCardStatus";
	private static final String ISABORTED = "isAborted";
	private static final String ID = "id";
	private static final String PAT = "pat";
	private static final String PDEF = "pdef";
	private static final String PDD = "pdd";
	private static final String CASTCOST = "castcost";
	private static final String SUPPORTCARD = "supportCard";
	private static final String SUPPORTCARDID = "supportCardId";
	private static final String FINALCARDSTATUS = "finalCardStatus";
	private static final String TOTPAT = "totPat";
	private static final String TOTPDEF = "totPdef";
	private static final String ISATTACKPASSED = "isAttackPassed";
	private static final String ISELEMENTALAFFINITY = "isElementalAffinity";
	private static final String CAPACITYTRIGGER = "capacityTrigger";
	private static final String EVOLVETOLEVEL = "evolveToLevel";
	private static final String EVOLVEPATH = "evolvePath";
	private static final String EVOLVEFROMCARD = "evolveFromCard";

	/**
	 * Shortcuts into moongaResult, reset at the start of every parse call; the nested methods
	 * write through these fields instead of receiving targets as arguments.
	 */
	private MoongaResult moongaResult = null;
	private ResultPlayer playerResult = null ;
	private ResultPlayer opponentResult = null ;

	private ResultCard playerCardResult = null;
	private ResultCard opponentCardResult = null;
	/**
	 * Set by parsePlayers for each player element and read by parseInitialPlayer, parseFinalPlayer
	 * and parseOnTime; false routes values to playerResult, true to opponentResult.
	 */
	private boolean isOpponentResult = false;
	/**
	 * Same role for card sections: set in parseCards, read by parseInitialCard and parseFinalCard.
	 */
	private boolean isOpponenteCard = false;

	/**
	 * Returns null instead of throwing when any exception occurs, including one raised by PlayBox
	 * or a setter; the partly filled moongaResult field then stays set but is not returned.
	 */
	public MoongaResult parse(String resultFile){
		MoongaResult result = null;
		// New objects on every call, so values from an earlier document never carry over into this
		// result.
		moongaResult = new MoongaResult();
		playerResult = moongaResult.getPlayerResult();
		opponentResult = moongaResult.getOpponentResult();
		playerCardResult = playerResult.getCardResult();
		opponentCardResult = opponentResult.getCardResult();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local name without a prefix, which
			// is the form the tag constants use.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(resultFile));
			int eventType = xpp.getEventType();
			// The first START_TAG is normally the root moongaresult; parseTag then consumes
			// everything up to its closing tag, so after that this loop usually only moves on to
			// END_DOCUMENT.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					parseTag(xpp);
				}
				eventType = xpp.next();
			}
			// Reached only when the whole input was read without an exception.
			result =  moongaResult;
		} catch (XmlPullParserException e) {
			Log.e(TAG,"Exception during resultFile parsing",e);
		} catch (IOException e) {
			Log.e(TAG,"Exception during resultFile parsing",e);
		} catch (Exception e) {
			Log.e(TAG,"Exception during resultFile parsing",e);
		}
		return result;
	}

	/**
	 * Advances past the current start tag first and stops only on an END_TAG named moongaresult.
	 * tag is refreshed after every next() and is null on text events, but equals is called only
	 * after the START_TAG check, so that null is never dereferenced. Children other than dlinfo,
	 * players and cards are stepped over event by event.
	 */
	public void parseTag(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(MOONGARESULT)){
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equals(DLINFO)) {
					pasreDlInfo(xpp);
				}
				if(tag.equals(PLAYERS)) {
					parsePlayers(xpp);
				}
				if(tag.equals(CARDS)) {
					parseCards(xpp);
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}

	}
	/**
	 * For each known child it advances one event and stores the value only if that event is TEXT;
	 * an empty element such as <roundno/> yields END_TAG, so nothing is set. Example:
	 * <roundno>3</roundno> gives START_TAG, TEXT "3", END_TAG; "3" is stored, and the next() at
	 * the loop end lands on </roundno>, which does not stop the loop because its name is not
	 * dlinfo.
	 */
	public void pasreDlInfo(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;

		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(DLINFO)){
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equals(ROUNDNO)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT)
						moongaResult.setRoundNo(xpp.getText());
				}
				if(tag.equals(DLID)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT)
						moongaResult.setDuelId(xpp.getText());
				}
				if(tag.equals(LASTPLAYDATE)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT)
						moongaResult.setLastPlayDate(xpp.getText());
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}
	}
	/**
	 * Treats every start tag reached directly inside players as a player element. Attribute order
	 * matters: index 1 is compared with the local user's id from PlayBox and stored as the id, and
	 * index 0 is stored as the name. Example: with a local id of "7", a player whose second
	 * attribute is "7" fills playerResult, and one with "9" fills opponentResult. An element with
	 * fewer than two attributes makes getAttributeValue throw, which ends parsing and makes parse
	 * return null.
	 */
	public void parsePlayers(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		int eventType = xpp.next();
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(PLAYERS)){
			if (eventType == XmlPullParser.START_TAG) {
				if(PlayBox.getInstance().getPlayer().getUserId().equals(xpp.getAttributeValue(1))){
					playerResult.setPlayerId(xpp.getAttributeValue(1));
					playerResult.setPlayerName(xpp.getAttributeValue(0));
					// The flag must be set before parsePlayer runs, because every status reader
					// below consults it.
					isOpponentResult = false;
				}
				else{
					opponentResult.setPlayerId(xpp.getAttributeValue(1));
					opponentResult.setPlayerName(xpp.getAttributeValue(0));
					isOpponentResult = true;
				}
				// parsePlayer returns positioned on </player>, so the next() below moves on to the
				// following sibling.
				parsePlayer(xpp);
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Dispatches the three status sections of one player and stops on the END_TAG named player.
	 */
	public void parsePlayer(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(PLAYER)){
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equals(INITIALPLAYERSTATUS)) {
					parseInitialPlayer(xpp);
				}
				if(tag.equals(FINALPLAYERSTATUS)) {
					parseFinalPlayer(xpp);
				}
				if(tag.equals(ONTIMEVARIALBLES)) {
					parseOnTime(xpp);
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}
	}

	/**
	 * Stores ppPlayed, healPoint, damage and deltapv from onTimeVariables into the side selected
	 * by isOpponentResult.
	 */
	public void parseOnTime(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(ONTIMEVARIALBLES)){
			if (eventType == XmlPullParser.START_TAG) {
				if(tag.equals(PPPLAYED)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setOnTimePPlayed(xpp.getText());
						else
							opponentResult.setOnTimePPlayed(xpp.getText());
					}
				}
				if (tag.equals(HEALPOINT)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setOnTimeHealPoint(xpp.getText());
						else
							opponentResult.setOnTimeHealPoint(xpp.getText());
					}
				}
				// damage also appears in finalPlayerStatus; here it goes to the onTime setter
				// because this loop runs only inside onTimeVariables.
				if(tag.equals(DAMAGE)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setOnTimeDamage(xpp.getText());
						else
							opponentResult.setOnTimeDamage(xpp.getText());
					}
				}
				if(tag.equals(DELTAPV)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setOnTimeDeltapv(xpp.getText());
						else
							opponentResult.setOnTimeDeltapv(xpp.getText());
					}
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}
	}
	/**
	 * Same text-reading pattern for pv, pp and damage inside finalPlayerStatus, written through
	 * the final setters.
	 */
	public void parseFinalPlayer(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(FINALPLAYERSTATUS)){
			if (eventType == XmlPullParser.START_TAG) {
				if(tag.equals(PV)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setFinalPV(xpp.getText());
						else
							opponentResult.setFinalPV(xpp.getText());
					}
				}
				if (tag.equals(PP)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setFinalPP(xpp.getText());
						else
							opponentResult.setFinalPP(xpp.getText());
					}
				}
				if(tag.equals(DAMAGE)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setFinalDamage(xpp.getText());
						else
							opponentResult.setFinalDamage(xpp.getText());
					}
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}
	}

	/**
	 * Reads pv, pp, ppPlayed and cardPlayed from initialPlayerStatus; cardPlayed is stored through
	 * setInitialCDPlayed.
	 */
	public void parseInitialPlayer(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(INITIALPLAYERSTATUS)){
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equals(PV)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setInitialPV(xpp.getText());
						else
							opponentResult.setInitialPV(xpp.getText());
					}
				}
				if(tag.equals(PP)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setInitialPP(xpp.getText());
						else
							opponentResult.setInitialPP(xpp.getText());
					}
				}
				if(tag.equals(PPPLAYED)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setInitialPPlayed(xpp.getText());
						else
							opponentResult.setInitialPPlayed(xpp.getText());
					}
				}
				if(tag.equals(CARDPLAYED)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponentResult)
							playerResult.setInitialCDPlayed(xpp.getText());
						else
							opponentResult.setInitialCDPlayed(xpp.getText());
					}
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}
	}
	/**
	 * Mirrors parsePlayers for card elements, but the owner id is attribute index 0 and only the
	 * id is stored. Each side has a single ResultCard, so when a second card element for the same
	 * side repeats a tag, its value replaces the earlier one.
	 */
	public void parseCards(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{
		int eventType = xpp.next();
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(CARDS)){
			if (eventType == XmlPullParser.START_TAG) {
				if(PlayBox.getInstance().getPlayer().getUserId().equals(xpp.getAttributeValue(0))){
					playerCardResult.setPlayerId(xpp.getAttributeValue(0));
					isOpponenteCard = false;
				}
				else{
					opponentCardResult.setPlayerId(xpp.getAttributeValue(0));
					isOpponenteCard = true;
				}
				// parseCard returns on </card>, keeping this loop aligned on sibling card
				// elements.
				parseCard(xpp);
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Hands initialCardStatus and finalCardStatus to their readers and stops on the END_TAG named
	 * card.
	 */
	public void parseCard(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{

		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(CARD)){
			if (eventType == XmlPullParser.START_TAG) {
				if(tag.equals(INITIALCARDSTATUS)) {
					parseInitialCard(xpp);
				}
				if (tag.equals(FINALCARDSTATUS)) {
					parseFinalCard(xpp);
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}

	}

	/**
	 * Copies the initial card values as text into the card selected by isOpponenteCard. Tags such
	 * as id, pat and pdef are read by parseFinalCard too, but here they go to the initial setters.
	 */
	public void parseInitialCard(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{

		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(INITIALCARDSTATUS)){
			if (eventType == XmlPullParser.START_TAG) {
				if(tag.equals(ISABORTED)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialIsAborted(xpp.getText());
						else
							opponentCardResult.setInitialIsAborted(xpp.getText());
					}
				}
				if(tag.equals(ID)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialId(xpp.getText());
						else
							opponentCardResult.setInitialId(xpp.getText());
					}
				}
				if(tag.equals(PAT)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialPat(xpp.getText());
						else
							opponentCardResult.setInitialPat(xpp.getText());
					}
				}
				if(tag.equals(PDEF)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialPdef(xpp.getText());
						else
							opponentCardResult.setInitialPdef(xpp.getText());
					}
				}
				if(tag.equals(PDD)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialPdd(xpp.getText());
						else
							opponentCardResult.setInitialPdd(xpp.getText());
					}
				}
				if(tag.equals(CASTCOST)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialCastCost(xpp.getText());
						else
							opponentCardResult.setInitialCastCost(xpp.getText());
					}
				}
				if(tag.equals(SUPPORTCARD)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialSuppCard(xpp.getText());
						else
							opponentCardResult.setInitialSuppCard(xpp.getText());
					}
				}
				if(tag.equals(SUPPORTCARDID)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setInitialSuppCardId(xpp.getText());
						else
							opponentCardResult.setInitialSuppCardId(xpp.getText());
					}
				}
			}
			eventType = xpp.next();
			tag = xpp.getName();
		}

	}
	/**
	 * Reads the final card values, including the evolve data; capacityTrigger is stored through
	 * setCapacityTrigger, which has no Final prefix.
	 */
	public void parseFinalCard(XmlPullParser xpp) throws XmlPullParserException,IOException,Exception{

		String tag;
		int eventType = xpp.next();
		tag = xpp.getName();
		int type = eventType;
		while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals(FINALCARDSTATUS)){
			if (eventType == XmlPullParser.START_TAG) {
				if(tag.equals(ID)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalId(xpp.getText());
						else
							opponentCardResult.setFinalId(xpp.getText());
					}
				}
				if(tag.equals(PAT)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalPat(xpp.getText());
						else
							opponentCardResult.setFinalPat(xpp.getText());
					}
				}
				if(tag.equals(PDEF)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalPdef(xpp.getText());
						else
							opponentCardResult.setFinalPdef(xpp.getText());
					}
				}
				if(tag.equals(PDD)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalPdd(xpp.getText());
						else
							opponentCardResult.setFinalPdd(xpp.getText());
					}
				}
				if(tag.equals(TOTPAT)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(type==XmlPullParser.TEXT) {
							if(!isOpponenteCard)
								playerCardResult.setFinalTotPat(xpp.getText());
							else
								opponentCardResult.setFinalTotPat(xpp.getText());
						}
					}
				}
				if(tag.equals(TOTPDEF)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalTotPdef(xpp.getText());
						else
							opponentCardResult.setFinalTotPdef(xpp.getText());
					}
				}
				if(tag.equals(ISATTACKPASSED)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalIsAtPassed(xpp.getText());
						else
							opponentCardResult.setFinalIsAtPassed(xpp.getText());
					}
				}
				if(tag.equals(ISELEMENTALAFFINITY)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalIsELAffinity(xpp.getText());
						else
							opponentCardResult.setFinalIsELAffinity(xpp.getText());
					}
				}
				if(tag.equals(CASTCOST)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalCastCost(xpp.getText());
						else
							opponentCardResult.setFinalCastCost(xpp.getText());
					}
				}
				if(tag.equals(CAPACITYTRIGGER)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setCapacityTrigger(xpp.getText());
						else
							opponentCardResult.setCapacityTrigger(xpp.getText());
					}
				}
				if(tag.equals(SUPPORTCARD)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalSuppCard(xpp.getText());
						else
							opponentCardResult.setFinalSuppCard(xpp.getText());
					}
				}
				if(tag.equals(SUPPORTCARDID)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalSuppCardId(xpp.getText());
						else
							opponentCardResult.setFinalSuppCardId(xpp.getText());
					}
				}
				if(tag.equals(EVOLVETOLEVEL)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalEvolveToLevel(xpp.getText());
						else
							opponentCardResult.setFinalEvolveToLevel(xpp.getText());
					}
				}
				if(tag.equals(EVOLVEPATH)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalEvolvePath(xpp.getText());
						else
							opponentCardResult.setFinalEvolvePath(xpp.getText());
					}
				}
				if(tag.equals(EVOLVEFROMCARD)) {
					type = xpp.next();
					if(type==XmlPullParser.TEXT) {
						if(!isOpponenteCard)
							playerCardResult.setFinalEvolveFromCard(xpp.getText());
						else
							opponentCardResult.setFinalEvolveFromCard(xpp.getText());
					}
				}
			}
			// After a TEXT value this lands on that child's END_TAG, which does not match
			// finalCardStatus, so the loop continues to the next sibling.
			eventType = xpp.next();
			tag = xpp.getName();
		}

	}
}
