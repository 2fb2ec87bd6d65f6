/*
 * Holds one player's account details, card collections, current deck and in-match state such as
 * health, power and the played card. The constructor fills both decks with the empty card and maps
 * the device's language and country codes through the two nested enums. Two calls keep the played
 * slot and the played card paired: setPlayerPlayedCard finds a card's slot in the deck, and
 * setPlayedCardSlot turns a slot back into that deck card. resetGame puts the per-match values
 * back to their start, while login, collections and the playing deck stay as they are. Some
 * accessors lock on this and others lock on the field object itself.
 */
package prilador.client.gaming.moonga.android.api.player;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.gaming.moonga.android.R;

public class Player {

	/**
	 * Starting values, used both when the fields are initialised and by resetGame; the public MAX
	 * constants have the same values for callers to use.
	 */
	private static final Integer INITIAL_HEALTH_POINT = 20;
	private static final Integer INITIAL_POWER_POINT = 8;

	public static final Integer MAX_HEALTH_POINT = 20;
	public static final Integer MAX_POWER_POINT = 8;

	/**
	 * Login value that getDisplayLogin and isRegistered both treat as the unregistered player.
	 */
	private static final String UNREGISTERED = "Unregistered";

	public Player() {
		playingDeck = new PlayingDeck();
		playingDeckMatrix = new PlayingDeck();
		attackCardcollection = new Collection();
		supportCardcollection = new Collection();
		offersCardCollection = new Collection();
		// Maps the device language to the game's own code, e.g. device "ja" becomes "jp" and an
		// unmatched language such as "de" falls back to "en".
		language = SupportedLanguage.checkLanguage(Device
				.getCurrentDeviceLanguageCode());
		// Only "JA" is rewritten, to "JP"; any other device country code is stored unchanged.
		country = TransliterateCountryCode.checkCountry(Device
				.getCurrentCountryCode());
		// Starts with the empty card, which matches the initial playedCardSlot of 0.
		playedCard = CardManager.getCard(Card.EMPTY_CARD);
	}

	/**
	 * Maps a card key, as given to setEvolutions, to the list of cards it can evolve into.
	 */
	private Map<String, List<Card>> evolutions = new HashMap<String, List<Card>>();
	private String login = "";
	private String password = "";
	private String email = "";
	private String userId = "";
	private String uDid = "";
	private String language = "";
	private String country = "";
	private String gradeName = "";
	private String tournamentLeftTime = "";
	private String tournamentEndTime = "";
	private String tournamentPoints = "";

	private PlayingDeck playingDeck = null;
	private PlayingDeck playingDeckMatrix = null;
	private Card playedCard = null;

	/**
	 * related to playedCard
	 */
	private Integer playedCardSlot = 0;
	/**
	 * Changed only through its setter here, and set back to 0 by resetGame.
	 */
	private Integer lastPlayedCardSlot = 0;
	private Boolean isPlayedSupportCard = false;

	private Boolean isSubscribedToNewsLetter = false;

	private Integer healthPoint = INITIAL_HEALTH_POINT;
	private Integer powerPoint = INITIAL_POWER_POINT;

	private Integer playerXp = 0;
	private Integer playerLevel = 0;
	private Integer monthlyRank = 0;
	private Integer silverCoins = 0;
	private Integer copperCoins = 0;
	private Integer xplevelup = 0;
	private Integer xpNextGrade = 0;
	private Integer xpCurrentGrade = 0;
	private Integer eloRank = 0;
	private Integer eloPoints = 0;

	private Collection attackCardcollection = null;
	private Collection supportCardcollection = null;
	private Collection offersCardCollection = null;

	/**
	 * Locks on the collection itself, so adds from several threads to the same collection are
	 * serialised.
	 */
	public void addToAttackCollection(final Card card) {
		synchronized (attackCardcollection) {
			attackCardcollection.add(card);
		}
	}

	public void addToSupportCollection(final Card card) {
		synchronized (supportCardcollection) {
			supportCardcollection.add(card);
		}
	}

	public void addToOffersCardCollection(final Card card) {
		synchronized (offersCardCollection) {
			offersCardCollection.add(card);
		}
	}

	public String getLogin() {
		return login;
	}

	/**
	 * The unregistered login shows the player2 string, an empty login shows the player1 string,
	 * and any other login is returned as it is; both strings come from the application context's
	 * resources.
	 */
	public String getDisplayLogin(final Context context) {
		if (login.compareTo(Player.UNREGISTERED) == 0)
			return AndroidResources.getString(Application.getAppContext().getResources(), R.string.player2);
		if (login.compareTo("") == 0)
			return AndroidResources.getString(Application.getAppContext().getResources(), R.string.player1);
		return login;
	}

	public void setLogin(final String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * Returns the live deck object, so changes callers make to it change this player's deck; the
	 * lock is held only while the reference is read.
	 */
	public PlayingDeck getPlayingDeck() {
		synchronized (playingDeck) {
			return playingDeck;
		}
	}

	public PlayingDeck getPlayingDeckMatrix() {
		synchronized (playingDeckMatrix) {
			return playingDeckMatrix;
		}
	}

	public Collection getAttackCollection() {
		synchronized (attackCardcollection) {
			return attackCardcollection;
		}
	}

	public Collection getSupportCollection() {
		synchronized (supportCardcollection) {
			return supportCardcollection;
		}
	}

	public Collection getOffersCardCollection() {
		synchronized (offersCardCollection) {
			return offersCardCollection;
		}
	}

	public int getHealthPoint() {
		synchronized (this) {
			return healthPoint;
		}
	}

	public void setHealthPoint(final int healthPoint) {
		synchronized (this) {
			this.healthPoint = healthPoint;
		}
	}

	public int getPowerPoint() {
		synchronized (this) {
			return powerPoint;
		}
	}

	public void setPowerPoint(final int powerPoint) {
		synchronized (this) {
			this.powerPoint = powerPoint;
		}
	}

	public String getuDid() {
		return uDid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public Card getPlayedCard() {
		synchronized (this) {
			return playedCard;
		}
	}

	public void setPlayedCard(final Card playedCard) {
		synchronized (this) {
			this.playedCard = playedCard;
		}
	}

	/**
	 * Searches only the four attack slots, indexes 0 to 3, and stores the 1-based slot, e.g. a
	 * card at index 2 gives slot 3. The empty card sets slot 0. A card not found among them, such
	 * as the support card at index 4, leaves both slot and played card as they were.
	 */
	public void setPlayerPlayedCard(final Card playedCard) {
		if (!playedCard.equals(CardManager.getCard(Card.EMPTY_CARD))) {
			for (int cardSlot = 0; cardSlot < 4; cardSlot++)
				if (playingDeck.toCardArray()[cardSlot].equals(playedCard)) {
					setPlayedCardSlot(cardSlot + 1);
					return;
				}
		} else {
			setPlayedCardSlot(0);
		}

	}

	public Integer getPlayedCardSlot() {
		synchronized (this) {
			return playedCardSlot;
		}
	}

	/**
	 * Keeps playedCard in step with the slot: 0 gives the empty card and 1 to 4 give the matching
	 * attack spell. Any other value is stored but keeps the previous played card. setPlayedCard
	 * also locks on this, which is allowed because Java monitors are reentrant.
	 */
	public void setPlayedCardSlot(final Integer cardSlot) {
		synchronized (this) {
			playedCardSlot = cardSlot;
			switch (playedCardSlot) {
			case 0:
				setPlayedCard(CardManager.getCard(Card.EMPTY_CARD));
				break;
			case 1:
				setPlayedCard(getPlayingDeck().getAttackSpell1());
				break;
			case 2:
				setPlayedCard(getPlayingDeck().getAttackSpell2());
				break;
			case 3:
				setPlayedCard(getPlayingDeck().getAttackSpell3());
				break;
			case 4:
				setPlayedCard(getPlayingDeck().getAttackSpell4());
				break;
			default:
				break;
			}
		}
	}

	public Integer getPlayerXp() {
		synchronized (playerXp) {
			return playerXp;
		}
	}

	public void setPlayerXp(final Integer playerXp) {
		synchronized (this.playerXp) {
			this.playerXp = playerXp;
		}
	}

	public Integer getPlayerLevel() {
		synchronized (playerLevel) {
			return playerLevel;
		}
	}

	public void setPlayerLevel(final Integer playerLevel) {
		synchronized (this.playerLevel) {
			this.playerLevel = playerLevel;
		}
	}

	public Integer getMonthlyRank() {
		synchronized (monthlyRank) {
			return monthlyRank;
		}
	}

	public void setMonthlyRank(final Integer monthlyRank) {
		synchronized (this.monthlyRank) {
			this.monthlyRank = monthlyRank;
		}
	}

	public Integer getSilverCoins() {
		synchronized (silverCoins) {
			return silverCoins;
		}
	}

	public void setSilverCoins(final Integer silverCoins) {
		synchronized (this.silverCoins) {
			this.silverCoins = silverCoins;
		}
	}

	public Integer getXplevelup() {
		synchronized (xplevelup) {
			return xplevelup;
		}
	}

	public void setXplevelup(final Integer xplevelup) {
		synchronized (this.xplevelup) {
			this.xplevelup = xplevelup;
		}
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public Integer getLastPlayedCardSlot() {
		synchronized (lastPlayedCardSlot) {
			return lastPlayedCardSlot;
		}
	}

	public void setLastPlayedCardSlot(final Integer lastPlayedCardSlot) {
		synchronized (this.lastPlayedCardSlot) {
			this.lastPlayedCardSlot = lastPlayedCardSlot;
		}
	}

	/**
	 * Replaces the matrix deck with a fresh deck of empty cards and restores the played-card and
	 * point values; isPlayedSupportCard, the playing deck, the collections and the account fields
	 * are not touched.
	 */
	public void resetGame() {
		playingDeckMatrix = new PlayingDeck();
		playedCard = CardManager.getCard(Card.EMPTY_CARD);
		playedCardSlot = 0;
		lastPlayedCardSlot = 0;
		healthPoint = INITIAL_HEALTH_POINT;
		powerPoint = INITIAL_POWER_POINT;
	}

	public boolean isPlayedSupportCard() {
		synchronized (isPlayedSupportCard) {
			return isPlayedSupportCard;
		}
	}

	public void setPlayedSupportCard(final boolean isPlayedSupportCard) {
		synchronized (this.isPlayedSupportCard) {
			this.isPlayedSupportCard = isPlayedSupportCard;
		}
	}

	public synchronized Boolean isSubscribedToNewsLetter() {
		return isSubscribedToNewsLetter;
	}

	public synchronized void setIsSubscribedToNewsLetter(
			final Boolean isSubscribedToNewsLetter) {
		this.isSubscribedToNewsLetter = isSubscribedToNewsLetter;
	}

	public synchronized Integer getCopperCoins() {
		return copperCoins;
	}

	public synchronized void setCopperCoins(final Integer copperCoins) {
		this.copperCoins = copperCoins;
	}

	public synchronized Integer getEloRank() {
		return eloRank;
	}

	public synchronized void setEloRank(final Integer eloRank) {
		this.eloRank = eloRank;
	}

	public synchronized Integer getEloPoints() {
		return eloPoints;
	}

	public synchronized void setEloPoints(final Integer eloPoints) {
		this.eloPoints = eloPoints;
	}

	public synchronized String getGradeName() {
		return gradeName;
	}

	public synchronized void setGradeName(final String gradeName) {
		this.gradeName = gradeName;
	}

	public synchronized Integer getXpNextGrade() {
		return xpNextGrade;
	}

	public synchronized void setXpNextGrade(final Integer xpNextGrade) {
		this.xpNextGrade = xpNextGrade;
	}

	public synchronized Integer getXpCurrentGrade() {
		return xpCurrentGrade;
	}

	public synchronized void setXpCurrentGrade(final Integer xpCurrentGrade) {
		this.xpCurrentGrade = xpCurrentGrade;
	}

	public synchronized String getTournamentLeftTime() {
		return tournamentLeftTime;
	}

	public synchronized void setTournamentLeftTime(
			final String tournamentLeftTime) {
		this.tournamentLeftTime = tournamentLeftTime;
	}

	public synchronized String getTournamentEndTime() {
		return tournamentEndTime;
	}

	public synchronized void setTournamentEndTime(final String tournamentEndTime) {
		this.tournamentEndTime = tournamentEndTime;
	}

	public synchronized String getTournamentPoints() {
		return tournamentPoints;
	}

	public synchronized void setTournamentPoints(final String tournamentPoints) {
		this.tournamentPoints = tournamentPoints;
	}

	public Map<String, List<Card>> getEvolutions() {
		return evolutions;
	}

	/**
	 * @param evolveFrom
	 * @param evolutions
	 *            add evolutions Card to map
	 */
	public void setEvolutions(String evolveFrom, List<Card> evolutions) {
		// put replaces any earlier list for the same evolveFrom key, and the given list itself is
		// stored.
		this.evolutions.put(evolveFrom, evolutions);
	}

	/**
	 * @return true if player is registered, false otherwise
	 */
	public boolean isRegistered() {
		// An empty login counts as registered here, even though getDisplayLogin shows it as the
		// player1 placeholder.
		return !login.equals(Player.UNREGISTERED);
	}

	/**
	 * Pairs the game's language code with the ISO language code the device reports.
	 */
	public enum SupportedLanguage {
		JAPAN("jp", "ja"), ENGLISH("en", "en"), FRENCH("fr", "fr");

		public String moongaLanguageCode = "";
		public String isoLanguageCode = "";

		private SupportedLanguage(final String moongaLanguage,
				final String isoLanguage) {
			this.moongaLanguageCode = moongaLanguage;
			this.isoLanguageCode = isoLanguage;
		}

		/**
		 * Scans the constants for an exact ISO match and returns the first match's game code;
		 * English is the default.
		 */
		public static String checkLanguage(final String language) {
			for (final SupportedLanguage item : SupportedLanguage.values())
				if (item.isoLanguageCode.compareTo(language) == 0)
					return item.moongaLanguageCode;
			return SupportedLanguage.ENGLISH.moongaLanguageCode;
		}
	}

	/**
	 * Holds country codes that the game spells differently from the device.
	 */
	public enum TransliterateCountryCode {
		JAPAN("JP", "JA");

		public String moongaCountryCode = "";
		public String isoCountryCode = "";

		private TransliterateCountryCode(final String moongaCountryCode,
				final String isoCountryCode) {
			this.moongaCountryCode = moongaCountryCode;
			this.isoCountryCode = isoCountryCode;
		}

		/**
		 * Returns the game's code on an exact match and otherwise hands back the input as it is.
		 */
		public static String checkCountry(final String country) {
			for (final TransliterateCountryCode item : TransliterateCountryCode
					.values())
				if (item.isoCountryCode.compareTo(country) == 0)
					return item.moongaCountryCode;
			return country;
		}
	}

}
