/*
 * Puts card 108 on sale at 70 with the same steps as SellCardTest, withdraws the offer from the
 * my-sales grid, and checks that the offers list empties and the sell grid shows 108 again.
 */
package prilador.client.gaming.moonga.android.market;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;

public class WithdrawLastOfferTest extends AppTest {

    @Test
    public void withdrawingMyOnlyOfferEmptiesMySalesAndGivesTheCardBack() throws Exception {
        MenuActivity activity = signIn();
        menu(3);
        tap(activity.findViewById(R.id.deck_market));
        tap(activity.findViewById(R.id.market_welcome_sell));
        GridView grid = activity.findViewById(R.id.market_gridview);
        // Position 5 of the sell grid is card 108 (101 102 103 104 105 108 111).
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        settle();
        tap(dialog().findViewById(R.id.market_zoomcard_btnright));
        ((EditText) dialog().findViewById(R.id.market_dialog_content_editext)).setText("70");
        tap(dialog().findViewById(R.id.market_dialog_btnright));
        // The first left tap confirms the price of 70, the second closes the sold message.
        tap(dialog().findViewById(R.id.dialog_btn_left));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        activity.onBackPressed();
        settle();

        tap(activity.findViewById(R.id.market_welcome_mysale));
        // The grid is looked up again after the screen change instead of reusing the sell screen's
        // reference.
        grid = activity.findViewById(R.id.market_gridview);
        assertEquals("108@70", MySalesTest.sales(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        tap(dialog().findViewById(R.id.market_zoomcard_btnright));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        // Withdrawal takes the zoom dialog's right button, a left tap on the next dialog and a
        // right tap on the one after.
        tap(dialog().findViewById(R.id.dialog_btn_right));
        assertEquals("", MySalesTest.sales(grid));

        activity.onBackPressed();
        settle();
        tap(activity.findViewById(R.id.market_welcome_sell));
        // The card comes back at position 5 with count 1, where it stood before the sale.
        Card back = (Card) activity.<GridView>findViewById(R.id.market_gridview).getItemAtPosition(5);
        assertEquals("108x1", back.getId() + "x" + back.getNumber());
    }
}
