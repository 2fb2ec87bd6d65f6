/*
 * Shared string keys, titles, asset paths and web page paths for the Android client. Most members
 * are plain constants. MoongaUrl is the only logic: each entry holds a path relative to the server
 * prefix, and getUrl joins it with the prefix and the player's language at call time.
 */
package prilador.client.gaming.moonga.android;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class MoongaConstants {
	/** Android Moonga property names */
	public static final String REFERENCE_PROTOCOL_FQDN = "referenceProtocolFqdn";
	public static final String CURRENT_PLIST_TIMESTAMP = "currentPlistTimestamp";
	public static final String FLURRY_API_ENABLE_PROPERTY_NAME = "flurryEnable";
	public static final String FLURRY_API_KEY_PROPERTY_NAME = "flurryApiKey";
	public static final String TITLE = "Moonga";
	public static final String MOONGA_RESULT = "MoongaResult";
	public static final String MOONGA_GAME_ACTIVITY = "MoongaGameActivity";
	public static final String ONLINE_PLAYERS = "ONLINE_PLAYERS";

	public static final String NEW_BOOSTER = "NEW_BOOSTER";
	public static final String SLOT_TO_CHANGE = "SLOT_TO_CHANGE";

	public static final String FLURRY_ID_PLAY_SOLO_GAME = "Play solo game";
	public static final String FLURRY_ID_PLAY_ONLINE_GAME = "Play online game";
	public static final String FLURRY_ID_BUY_BOOSTER = "Buy booster";
	public static final String FLURRY_ID_BUY_SILVER_COINS = "Buy silvercoins";
	public static final String FLURRY_ID_VIEW_TUTORIAL = "View tutorial";
	public static final String FLURRY_ID_VIEW_END_TUTORIAL = "View end tutorial";

	public static final String FLURRY_BUY_BOOSTER_PARAMETER_NAME = "Booster pack";
	public static final String FLURRY_BUY_SILVER_COINS_PARAMETER_NAME = "Silvercoins pack";

	public static final String VERSION_CODE = "VERSION_CODE";

	public static final String LAZY_REGISTER = "lazyRegister";

	/* Upload moonga cards */
	public static final String UPLOAD_CARDS = "UploadCards";

	public static final String GET_PLIST = "GetPlist";
	public static final String PLIST_URL = "plistURL";
	public static final String CARD_IMAGE_URL = "cardImageURL";
	public static final String CARD_ID = "cardId";
	public static final String CHAT_ROOM_ID = "ChatRoomId";
	
	/* Shared preferences */
	public static final String PREFERENCES_NAME = "Moonga";
	public static final String UPDATE_DECK_IMAGE = "UPDATE_DECK_IMAGE";
	public static final String IMAGE_FILE_NAME = "imageFileName";

	 public static final String MUSIC_MAIN = "maintheme";
	public static final String MUSIC_FIGHTING = "fightingtheme";

	/**
	 * Font asset paths. MoongaActivity chooses between the first two by device language.
	 */
	public static final String FONT_HGRPRE = "fonts/HGRPRE.TTC";
	public static final String FONT_AGARAMONDPRR_REGULAR = "fonts/agaramondpro_regular.otf";
	public static final String FONT_AGARAMONDPRR_ITALIC = "fonts/agaramondpro_italic.otf";
	public static final String FONT_KORIGANITCSTD_BOLD = "fonts/koriganitcstd_bold.otf";


	/**
	 * Map keys for account fields; "pass" is the key name only.
	 */
	public static final String PASSWORD = "pass";
	public static final String URL = "url";
	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String PSEUDO = "pseudo";
	public static final String SILVER_COINS = "silvercoins";

	/**
	 * Server page paths. Each is appended to MoongaAPI's reference prefix, so the entries carry no
	 * leading slash.
	 */
	public enum MoongaUrl {
		RULES_URL("android/rules.php"),
		RANKING_URL("android/ranking.php"),
		CREDITS_URL("android/credits.php"),
		ONLINE_PLAYERS_URL("android/onlinePlayers.php"),
		NEWS_URL("android/news.php"),
		FAQ_URL("android/FAQ.php"),
		LINKS_URL("android/links.php"),
		ONLINE_URL("android/moongaOnline.php"),
        TOURNAMENT("android/tournament.php");
		
		
		private String url;
		private MoongaUrl(String url){
			this.url = url;
		}
		
		/**
		 * Built on every call, so the prefix and language are read fresh. RULES_URL yields prefix
		 * + "android/rules.php?lang=" + language. It depends on PlayBox already holding a player,
		 * and each result is logged.
		 */
		public String getUrl(){
			String res = MoongaAPI.getInstance().getReferenceProtocolFqdn() + url + 
						"?lang="+PlayBox.getInstance().getPlayer().getLanguage();
			Log.i("MoongaConstants.MoongaUrl.getUrl", res);
			
			return res;
		}
	};

}
