/*
 * Holds one game card's catalogue data as strings, together with per-copy fields such as number,
 * price and transaction, and loads the card's large and small images on demand. Image lookups go
 * through CardManager.getImage. The decoded Drawables are kept in SoftReferences, so the collector
 * may drop them and the next call reloads them from disk. Placeholder images are never cached, so
 * once a download finishes a later call picks up the real file. Equality and hashing rest on the
 * integer id alone, so two Card objects with the same id are equal whatever their other fields
 * hold.
 */
package prilador.client.gaming.moonga.android.api.player;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

import prilador.client.android.application.Application;

public class Card implements Cloneable {

	private static final String TAG = "Card";

	public enum CardType {
		ATTACK("attack"), SUPPORT("support");

		public String type = "";

		CardType(String type) {
			this.type = type;
		}
	};

	/**
	 * size is the prefix of the file name built by CardManager.buildFileName, so LARGE gives names
	 * starting with "large_".
	 */
	public enum CardImageSize {
		LARGE("large"), SMALL("small");

		public String size = "";

		private CardImageSize(String size) {
			this.size = size;
		}
	};

	/**
	 * extension is appended after the id with its dot, so JPG gives names ending in ".jpg".
	 */
	public enum CardImageExtension {
		JPG(".jpg"), PNG(".png");

		public String extension = "";

		private CardImageExtension(String extension) {
			this.extension = extension;
		}
	};

	public enum SubCodeValue {
		NORMAL("0"), SWITCH("1"), BOOST("2");

		public String subCode = "";

		private SubCodeValue(String subCode) {
			this.subCode = subCode;
		}

		/**
		 * Any string other than "1" or "2", including an empty or unknown code, falls back to
		 * NORMAL; a null argument throws NullPointerException because compareTo is called on it.
		 */
		static public SubCodeValue getSubCodeValue(String subcode) {
			if (subcode.compareTo(SubCodeValue.SWITCH.subCode) == 0)
				return SubCodeValue.SWITCH;
			else if (subcode.compareTo(SubCodeValue.BOOST.subCode) == 0)
				return SubCodeValue.BOOST;
			else
				return SubCodeValue.NORMAL;
		}
	};

	/**
	 * Id 0 marks the empty card: CardManager preloads a Card with it, and getImage returns a
	 * placeholder for it without touching disk or network.
	 */
	public static final Integer EMPTY_CARD = 0;

	private Integer cardId = EMPTY_CARD;
	private int number = 1;
	/**
	 * The collector may clear this under memory pressure, in which case getCardImage reloads the
	 * image.
	 */
	private SoftReference<Drawable> drawable = null;
	private SoftReference<Drawable> smallDrawable = null;
	private String name = "";
	private String pat = "0";
	private String pdef = "0";
	private String pdd = "0";
	private String elem = "0";
	private String code = "0";
	private String subCode = "0";
	private String rarity = "0";
	private String editionCode = "0";
	private String illustrator = "";
	private String artistName = "";
	private String capPPcost = "0";
	private String capPVcost = "0";
	private String castcost = "0";
	private String price = "0";
	private String txnId = "";
	private String evolutions = "";
	private String evolveFrom = "";
	private String evolveLevel = "";
	private int txnTime = 0;
	private boolean isSwitchedOrBoosted = false;
	private boolean isCardImageDownoloaded = false;
	private boolean isSmallCardImageDownoloaded = false;
	/**
	 * True while smallDrawable holds the LARGE image chosen for a large screen; when this flag
	 * changes, the cached drawable is cleared so the other size is not returned.
	 */
	private boolean isSmallLarge = false;

	public Card(Integer cardId) {
		super();
		this.cardId = cardId;
	}

	public Integer getId() {
		return this.cardId;
	}

	/**
	 * refreshCardImage is passed on to CardManager, so it can be called back once a missing file
	 * finishes downloading.
	 */
	public Drawable getCardImage(RefreshCardImage refreshCardImage) {
		if (drawable != null) {
			Drawable drawableCopy = drawable.get();
			if (drawableCopy != null)
				return drawableCopy;
		}

		Drawable tempDrawable = CardManager.getImage(CardImageSize.LARGE, CardImageExtension.JPG, this.cardId,
				refreshCardImage);
		// Identity check against the shared placeholder: a placeholder is returned but not cached,
		// so after the download the next call reads the real file.
		if (tempDrawable != CardManager.getUnknownImage()) {
			isCardImageDownoloaded = true;
			drawable = new SoftReference<Drawable>(tempDrawable);
		}

		return tempDrawable;
	}

	public Drawable getSmallCardImage(RefreshCardImage refreshCardImage, boolean largeAllowed) {
		// Only the size bits are kept; LARGE and XLARGE both pass the check, since their constants
		// are above the smaller sizes.
		int screenLayout = Application.getScreenLayout() & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isLargeScreen = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		CardImageSize cardImageSize = CardImageSize.SMALL;
		Drawable unknownImage = CardManager.getSmallUnknownImage();

		// Example: on a large screen with largeAllowed true, the LARGE file and large placeholder
		// are used; on a normal or small screen largeAllowed is ignored and the SMALL file is
		// used.
		if (isLargeScreen) {
			if (largeAllowed) {
				cardImageSize = CardImageSize.LARGE;
				unknownImage = CardManager.getUnknownImage();

				if (!isSmallLarge) {
					if (smallDrawable != null)
						smallDrawable.clear();
					isSmallLarge = true;
				}
			} else {
				if (isSmallLarge) {
					if (smallDrawable != null)
						smallDrawable.clear();
					isSmallLarge = false;
				}
			}
		}

		if (smallDrawable != null) {
			Drawable drawableCopy = smallDrawable.get();
			if (drawableCopy != null)
				return drawableCopy;
		}

		Drawable tempDrawable = CardManager.getImage(cardImageSize, CardImageExtension.JPG, this.cardId, refreshCardImage);
		// Compared with the placeholder for the chosen size, so only a real image is cached and
		// flagged as downloaded.
		if (tempDrawable != unknownImage) {
			isSmallCardImageDownoloaded = true;
			smallDrawable = new SoftReference<Drawable>(tempDrawable);
		}

		return tempDrawable;
	}

	@Override
	public String toString() {
		return this.cardId.toString();
	}

	/**
	 * A copy with a number, price and transaction of its own, as a market offer has.
	 */
	public Card copy() {
		try {
			// Object.clone copies fields shallowly, so strings and SoftReferences start shared,
			// and the copy's setters replace only its own fields.
			return (Card) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not thrown, since a Card is Cloneable.
			return new Card(cardId);
		}
	}

	@Override
	public boolean equals(Object object) {
		// Compares ids with compareTo, so two distinct Integer objects of equal value still match.
		return (object == this) || ((object instanceof Card) && (((Card) object).getId().compareTo(this.cardId) == 0));
	}

	@Override
	public int hashCode() {
		// Equal cards share their id, so they share this hash too.
		return cardId.hashCode();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPat() {
		return pat;
	}

	public void setPat(String pat) {
		this.pat = pat;
	}

	public String getPdef() {
		return pdef;
	}

	public void setPdef(String pdef) {
		this.pdef = pdef;
	}

	public String getPdd() {
		return pdd;
	}

	public void setPdd(String pdd) {
		this.pdd = pdd;
	}

	public String getElem() {
		return elem;
	}

	public void setElem(String elem) {
		this.elem = elem;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubCode() {
		return subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	public String getRarity() {
		return rarity;
	}

	public void setRarity(String rarity) {
		this.rarity = rarity;
	}

	public String getEditionCode() {
		return editionCode;
	}

	public void setEditionCode(String editionCode) {
		this.editionCode = editionCode;
	}

	public String getIllustrator() {
		return illustrator;
	}

	public void setIllustrator(String illustrator) {
		this.illustrator = illustrator;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getCapPPcost() {
		return capPPcost;
	}

	public void setCapPPcost(String capPPcost) {
		this.capPPcost = capPPcost;
	}

	public String getCapPVcost() {
		return capPVcost;
	}

	public void setCapPVcost(String capPVcost) {
		this.capPVcost = capPVcost;
	}

	public String getCastCost() {
		return castcost;
	}

	public void setCastCost(String castcost) {
		this.castcost = castcost;
	}

	public boolean isSwitchable() {
		// A subCode outside "0", "1" and "2" makes isSwitchable, isBoostable and isNormal all
		// false, whereas SubCodeValue.getSubCodeValue treats it as NORMAL.
		return (subCode.compareTo(SubCodeValue.SWITCH.subCode) == 0);
	}

	public boolean isBoostable() {
		return (subCode.compareTo(SubCodeValue.BOOST.subCode) == 0);
	}

	public boolean isNormal() {
		return (subCode.compareTo(SubCodeValue.NORMAL.subCode) == 0);
	}

	/**
	 * Example: "42" gives 42, while null, "abc" and "3//4" all give EMPTY_CARD.
	 */
	public static Integer toIntegerId(String cardId) {
		Integer result = EMPTY_CARD;

		if (cardId != null) {
			if (!cardId.contains("//"))
				try {
					result = Integer.parseInt(cardId);
				} catch (Exception e) {
					// not a number: keep EMPTY_CARD
				}
		}
		return result;
	}

	public boolean isSmallCardImageDownloaded() {

		// Only a true answer is kept here. A false one asks CardManager again on the next call,
		// and CardManager caches the disk check per file name.
		if (isSmallCardImageDownoloaded)
			return isSmallCardImageDownoloaded;

		isSmallCardImageDownoloaded = CardManager.hasDownloadedImage(CardManager.buildFileName(cardId,
				CardImageSize.SMALL, CardImageExtension.JPG));

		return isSmallCardImageDownoloaded;
	}

	public boolean isCardImageDownloaded() {

		if (isCardImageDownoloaded)
			return isCardImageDownoloaded;

		isCardImageDownoloaded = CardManager.hasDownloadedImage(CardManager.buildFileName(cardId, CardImageSize.LARGE,
				CardImageExtension.JPG));

		return isCardImageDownoloaded;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isSwitchedOrBoosted() {
		return isSwitchedOrBoosted;
	}

	public void setSwitchedOrBoosted(boolean isSwitchedOrBoosted) {
		this.isSwitchedOrBoosted = isSwitchedOrBoosted;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTxnId() {
		return txnId;
	}

	public void setTxnId(String txnId) {
		this.txnId = txnId;
	}

	public int getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(int txnTime) {
		this.txnTime = txnTime;
	}

	public String getEvolutions() {
		return evolutions;
	}

	public void setEvolutions(String evolutions) {
		this.evolutions = evolutions;
	}

	public String getEvolveFrom() {
		return evolveFrom;
	}

	public void setEvolveFrom(String evolveFrom) {
		this.evolveFrom = evolveFrom;
	}

	public String getEvolveLevel() {
		return evolveLevel;
	}

	public void setEvolveLevel(String evolveLevel) {
		this.evolveLevel = evolveLevel;
	}
}
