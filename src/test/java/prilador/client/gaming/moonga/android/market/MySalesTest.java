/*
 * Walks the seller's side of the market: the My Sales screen lists the account's own offers and
 * sold cards, a sold card opens nothing, and an offer withdrawn from its zoom dialog is put back
 * on sale at a new price.
 */
package prilador.client.gaming.moonga.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;

public class MySalesTest extends AppTest {

    @Test
    public void myOffersAndRecentSalesShowAndAWithdrawnOfferCanBeSoldAgainAtAnotherPrice() throws Exception {
        // These login and password preferences are written before signIn is called.
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "secret1");
        MenuActivity activity = signIn();
        menu(3);
        tap(activity.findViewById(R.id.deck_market));
        tap(activity.findViewById(R.id.market_welcome_mysale));
        assertTrue(shown(activity.findViewById(R.id.market_titlelayout)).contains(activity.getString(R.string.note_2weeks_after_sale)));
        GridView grid = activity.findViewById(R.id.market_gridview);
        // 108 is still on sale at 55; 102 at 20 has transaction id -1, so the helper marks it
        // sold.
        assertEquals("108@55 102@20 sold", sales(grid));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        // A sold card opens no dialog.
        assertNull(dialog());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        tap(dialog().findViewById(R.id.market_zoomcard_btnright));
        assertTrue(dialogSays(activity.getString(R.string.you_sure_withdraw_card)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(dialogSays(activity.getString(R.string.sell_card_in_another_price)));
        // Once the withdrawal is confirmed, 108 leaves the grid at once.
        assertEquals("102@20 sold", sales(grid));

        tap(dialog().findViewById(R.id.dialog_btn_left));
        ((EditText) dialog().findViewById(R.id.market_dialog_content_editext)).setText("60");
        tap(dialog().findViewById(R.id.market_dialog_btnright));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(dialogSays(activity.getString(R.string.the_card_already_sold)));
        // 108 is back on sale at the new price of 60, ahead of the sold 102.
        assertEquals("108@60 102@20 sold", sales(grid));
    }

    /** The cards the grid shows, each with its price, and whether it is sold. */
    static String sales(GridView grid) {
        StringBuilder sales = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            Card card = (Card) grid.getItemAtPosition(i);
            // A transaction id of -1 is what marks a card as sold here.
            sales.append(i > 0 ? " " : "").append(card.getId()).append('@').append(card.getPrice())
                    .append(card.getTxnId().equals("-1") ? " sold" : "");
        }
        return sales.toString();
    }
}
