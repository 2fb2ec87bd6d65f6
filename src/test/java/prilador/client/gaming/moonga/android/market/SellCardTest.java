/*
 * Walks a signed-in player into the market's sell screen and checks the sell grid, then tries four
 * sales through sell: a blank price, 70 confirmed, a card refused with
 * the_card_in_deck_not_allowed_sold, and a price of 0 refused with price_not_allowed.
 */
package prilador.client.gaming.moonga.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;

public class SellCardTest extends AppTest {

    @Test
    public void aCardIsPutOnSaleAtAPriceUnlessItIsTheDecksLastCopyOrThePriceIsNotAllowed() throws Exception {
        MenuActivity activity = signIn();
        menu(3);
        tap(activity.findViewById(R.id.deck_market));
        tap(activity.findViewById(R.id.market_welcome_sell));
        GridView grid = activity.findViewById(R.id.market_gridview);
        assertEquals("101x1 102x1 103x1 104x1 105x1 108x1 111x1", cards(grid));
        tap(activity.findViewById(R.id.market_btnsurpport));
        assertEquals("151x1 153x1", cards(grid));
        // market_btnattack brings back the first list, so positions follow the order checked
        // above: 0 is 101, 4 is 105, 5 is 108.
        tap(activity.findViewById(R.id.market_btnattack));

        // A blank price brings no you_sure_sell_card dialog, so nothing is offered.
        sell(grid, 5, " ");
        assertFalse(dialogSays(activity.getString(R.string.you_sure_sell_card)));
        sell(grid, 5, "70");
        assertTrue(dialogSays(activity.getString(R.string.you_sure_sell_card) + " 70 "));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(dialogSays(activity.getString(R.string.the_card_already_sold)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        // Only 108 leaves the grid, so the cards after it move up: 111 is now at position 5.
        assertEquals("101x1 102x1 103x1 104x1 105x1 111x1", cards(grid));

        sell(grid, 0, "70");
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(dialogSays(activity.getString(R.string.the_card_in_deck_not_allowed_sold)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        sell(grid, 4, "0");
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(dialogSays(activity.getString(R.string.price_not_allowed)));
    }

    /** Zooms the card at the position, taps Sell and gives the price. */
    private static void sell(GridView grid, int position, String price) throws InterruptedException {
        // getChildAt counts laid-out children, so the index must be on screen; it also serves as
        // position and row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
        // The zoom dialog's right button opens the price dialog; the caller confirms with
        // dialog_btn_left.
        tap(dialog().findViewById(R.id.market_zoomcard_btnright));
        ((EditText) dialog().findViewById(R.id.market_dialog_content_editext)).setText(price);
        tap(dialog().findViewById(R.id.market_dialog_btnright));
    }

    /** The cards the grid shows, each with its count. */
    private static String cards(GridView grid) {
        StringBuilder cards = new StringBuilder();
        // Entries join with single spaces, none leading; an empty grid gives "".
        for (int i = 0; i < grid.getCount(); i++) {
            Card card = (Card) grid.getItemAtPosition(i);
            cards.append(i > 0 ? " " : "").append(card.getId()).append('x').append(card.getNumber());
        }
        return cards.toString();
    }
}
