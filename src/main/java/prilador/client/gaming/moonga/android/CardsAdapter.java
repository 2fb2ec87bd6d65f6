package prilador.client.gaming.moonga.android;

import android.widget.BaseAdapter;

import prilador.client.gaming.moonga.android.api.player.Card;

/**
 * A grid adapter of cards, filled from an array of cards.
 */
public abstract class CardsAdapter extends BaseAdapter {

	public abstract void setCardArray(Card[] cards);
}
