/*
 * Ordered list of Card objects; toCardArray copies the references into an array of exactly size()
 * slots, in iteration order.
 */
package prilador.client.gaming.moonga.android.api.player;

import java.util.ArrayList;

public class Collection extends ArrayList<Card> {

	private static final String TAG = "Collection";

	private static final long serialVersionUID = 1L;

	public Collection() {
		super();
	}

	public Card[] toCardArray() {
		Card[] result = new Card[this.size()];

		int counter = 0;
		for (Card card : this) {
			result[counter++] = card;
		}
		return result;
	}
}
