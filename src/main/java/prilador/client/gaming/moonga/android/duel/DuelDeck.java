package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.widget.LinearLayout;

import prilador.client.android.util.Device;

/**
 * One side's row on the duel select screen: the player's detail column, then the four attack
 * cards. The sizes fill the screen's width with the column (10/19 of a card) and four cards.
 */
class DuelDeck extends LinearLayout {
	static int IMAGE_WIDTH = Device.getScreenWidth() * 19 / 86;
	static int IMAGE_HEIGHT = IMAGE_WIDTH * 157 / 112;

	DuelDeck(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
