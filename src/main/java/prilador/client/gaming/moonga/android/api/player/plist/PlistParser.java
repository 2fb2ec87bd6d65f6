/*
 * Parses a plist XML string into card records and saves them through a PlistTable. The parse
 * method pulls events from an XmlPullParser and hands each start tag to parseTag. A "key" tag sets
 * the current card id and property, and the next "string" tag stores its text on that card in an
 * in-memory map. Cards are written to the table only after the whole document parses without an
 * exception. The current id and property are kept in fields, so this works only when each key
 * comes before its string value.
 */
package prilador.client.gaming.moonga.android.api.player.plist;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.api.player.Card;

public class PlistParser {

	public static final String TAG = "PlistParser";

	/**
	 * Cards gathered during one parse call, keyed by card id; parse replaces it with a new map
	 * each time and recordValues reads it at the end.
	 */
	private Map<Integer, Card> plistCards = null;

	public static final String CARD = "card";
	public static final String STRING_TAG = "string";
	public static final String KEY_TAG = "key";
	public static final String KEY_SEPARATOR = "_";

	/**
	 * Id and property name from the latest card key, applied to the next string value; they start
	 * as 0 and empty and are not reset between parse calls.
	 */
	private Integer currentId = 0;
	private String currentPropertyName = "";

	public void parse(PlistTable plistTable, String plist) {
		plistCards = new HashMap<Integer, Card>();

		try {

			// set up the parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(plist));

		    // the first element in the document
		    int eventType = parser.getEventType();
		    
		    // loop through the document
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	// Only start tags are handled here; parseKey and recordValue read the text that
		    	// follows by advancing the parser themselves.
		    	if (eventType == XmlPullParser.START_TAG) {
		    		parseTag(parser); 
		    	}
		        // go to the next element
		        eventType = parser.next();
		    }
			
		} catch (XmlPullParserException e) {
			// On any failure, including a malformed card key in parseKey, the method returns
			// before recordValues, so nothing from this document reaches the table.
			Log.e(TAG, "Exception during plist parsing", e);
			return;
		} catch (IOException e) {
			Log.e(TAG, "Exception during plist parsing", e);
			return;
		} catch (Exception e) {
			Log.e(TAG, "Exception during plist parsing", e);
			return;
		}
		recordValues(plistTable);
	}

	public void parseTag(XmlPullParser parser) throws XmlPullParserException, IOException, Exception {
		String tag = parser.getName();
		// compareTo returning 0 is an exact, case-sensitive match on the tag name; any tag other
		// than key or string is ignored.
		if (tag.compareTo(KEY_TAG) == 0) {
			parseKey(parser);
		}
		if (tag.compareTo(STRING_TAG) == 0) {
			recordValue(parser);
		}
	}
	
	public void parseKey(XmlPullParser parser) throws XmlPullParserException, IOException, Exception {
		// get the text (card_<id>_tag)
		if (parser.next() == XmlPullParser.TEXT) {
			// For example, "card_42_name" splits into ["card", "42", "name"], which sets currentId
			// to 42 and currentPropertyName to "name"; a card key with fewer than three parts or a
			// non-numeric id throws and aborts the whole parse.
			String [] valueArray = parser.getText().split(KEY_SEPARATOR);
			// A key without the card prefix leaves the previous id and property in place, so the
			// following string is applied to them again.
			if (valueArray[0].equals(CARD)) {
				currentId = Integer.parseInt(valueArray[1]);
				currentPropertyName = valueArray[2];
			}
		}
	}

	/**
	 * Advances to the string's content and assigns it to the card property picked by the last card
	 * key, matched against the Column names that are also used as the table's column names.
	 */
	public void recordValue(XmlPullParser parser) throws XmlPullParserException, IOException, Exception {
		// get the text
		int tagType = parser.next();
		String value = parser.getText();
		// A card is created for currentId even when the string is empty or matches no property, so
		// it is still written to the table with only its id set; a string before any card key goes
		// to card 0.
		Card card = plistCards.get(currentId);
		if (card == null) {
			card = new Card(currentId);
			plistCards.put(currentId, card);
		}
		if (tagType == XmlPullParser.TEXT) {
			if (currentPropertyName.compareTo(PlistTable.Column.NAME.name) == 0) {
				card.setName(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.PAT.name) == 0){ 
				card.setPat(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.PDEF.name) == 0) {
				card.setPdef(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.PDD.name) == 0) {
				card.setPdd(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.ELEM.name) == 0) {
				card.setElem(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.CODE.name) == 0) {
				card.setCode(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.SUBCODE.name) == 0) {
				card.setSubCode(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.RARITY.name) == 0) {
				card.setRarity(value);
				
			} else if (currentPropertyName.compareTo(PlistTable.Column.EDITION_CODE.name) == 0) {
				card.setEditionCode(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.ILLUSTRATOR.name) == 0) {
				card.setIllustrator(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.ARTIST_NAME.name) == 0) {
				card.setArtistName(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.CAPPP_COST.name) == 0) {
				card.setCapPPcost(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.CAPPV_COST.name) == 0) {
				card.setCapPVcost(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.CAST_COST.name) == 0) {
				card.setCastCost(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.EVOLUTIONS.name) == 0) {
				card.setEvolutions(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.EVOLVE_FROM.name) == 0) {
				card.setEvolveFrom(value);
			} else if (currentPropertyName.compareTo(PlistTable.Column.EVOLVE_LEVEL.name) == 0) {
				card.setEvolveLevel(value);
			}
		}
	}

	/**
	 * Each collected card is passed to update, which inserts it or overwrites the existing row;
	 * the HashMap gives no fixed write order.
	 */
	public void recordValues(PlistTable plistTable) {
		Set<Integer> cards = plistCards.keySet();
		for (Integer key : cards) {
			plistTable.update(key, plistCards.get(key));
		}
	}

}
