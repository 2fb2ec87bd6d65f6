/*
 * Keeps a player's five card slots in a fixed array: indexes 0 to 3 are attack spells and index 4
 * is the support spell. setNextCard fills the slots in order and wraps around, while the named
 * setters write one slot directly. toCardArray returns the array itself, which Player reads by
 * index to find and fetch the played card.
 */
package prilador.client.gaming.moonga.android.api.player;

/**
 * Player card deck
 * 
 */
public class PlayingDeck {

	private static final String TAG = "PlayingDeck";

	/**
	 * card deck container
	 */
	private Card cardArray[] = new Card[5];

	/**
	 * Index to fill when setting card deck
	 */
	private Integer iterator = 0;

	/**
	 * create Playing deck filled with empty cards
	 */
	public PlayingDeck() {
		// Five calls fill indexes 0 to 4 and leave the iterator at 5, so the next setNextCard
		// starts again at index 0.
		for (int index = 0; index < 5; index++)
			setNextCard(CardManager.getCard(Card.EMPTY_CARD));
	}

	/**
	 * Calls the callback once with each non-null card's id.
	 */
	public void setAllBrackGroundImage(final RefreshCardImage refreshCardImage) {
		for (final Card card : this.toCardArray())
			if (card != null)
				refreshCardImage.refreshCardImageDisplay(card.getId());
	}

	public void setNextCard(final Card card) {
		synchronized (this) {
			// Wraps the write position, e.g. the sixth card after construction overwrites index 0.
			if (iterator == 5)
				iterator = 0;
			cardArray[iterator++] = card;
		}
	}

	public Card getAttackSpell1() {
		return this.cardArray[0];
	}

	/**
	 * The named setters write their slot directly and do not move the setNextCard position.
	 */
	public void setAttackSpell1(final Card attackSpell1) {
		this.cardArray[0] = attackSpell1;
	}

	public Card getAttackSpell2() {
		return this.cardArray[1];
	}

	public void setAttackSpell2(final Card attackSpell2) {
		this.cardArray[1] = attackSpell2;
	}

	public Card getAttackSpell3() {
		return this.cardArray[2];
	}

	public void setAttackSpell3(final Card attackSpell3) {
		this.cardArray[2] = attackSpell3;
	}

	public Card getAttackSpell4() {
		return this.cardArray[3];
	}

	public void setAttackSpell4(final Card attackSpell4) {
		this.cardArray[3] = attackSpell4;
	}

	public Card getSupportSpell() {
		return this.cardArray[4];
	}

	public void setSupportSpell(final Card supportSpell) {
		this.cardArray[4] = supportSpell;
	}

	public Card[] toCardArray() {
		return this.cardArray;
	}

	/**
	 * Compares cards by id and stops at the first match.
	 */
	public boolean containsCard(final Card cardToCheck) {
		boolean flag = false;
		for (final Card card : this.toCardArray()) {
			if (card.getId() == cardToCheck.getId()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * @return playing deck string representation
	 */
	@Override
	public String toString() {
		String res = "";

		// Joins each card's string form, with two spaces after each card.
		for (final Card card : cardArray)
			res = res + card + "  ";

		return res;
	}
}
