/*
 * Walks a full purchase through the market screens of a signed-in app, using the AppTest helpers
 * for taps, dialogs and waits. aliceSells first adds a dearer offer on the same card from another
 * account; the test buys the cheapest copy, sees the price and coins move, fails to afford the
 * dearer offer, then finds the bought card in the sell screen.
 */
package prilador.client.gaming.moonga.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;

public class BuyCardTest extends AppTest {

    @Test
    public void aCardOnSaleIsBoughtForItsPriceUnlessTheCopperCoinsFallShort() throws Exception {
        // The 900 price is above the coins left after the first purchase, which the refused
        // purchase below relies on.
        aliceSells(106, 900);
        MenuActivity activity = signIn();
        menu(3);
        tap(activity.findViewById(R.id.deck_market));
        tap(activity.findViewById(R.id.market_welcome_purchase));
        GridView grid = activity.findViewById(R.id.market_gridview);
        TextView coins = activity.findViewById(R.id.market_coppercoins);
        // Each card shows its cheapest price; the count of 3 for 106 includes the new 900 offer.
        assertEquals("103@40x1 106@65x3 108@55x1 110@120x1", offers(grid));
        assertEquals("500", coins.getText().toString());

        pick(grid, 1);
        tap(dialog().findViewById(R.id.market_zoomcard_btnright));
        assertTrue(dialogSays(activity.getString(R.string.you_sure_buy_card) + " 65 "));
        tap(dialog().findViewById(R.id.market_dialog_btnright));
        assertTrue(dialogSays(activity.getString(R.string.you_have_owned_this_card)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        // The 65 copy is gone, so 106 shows its next price, 80, with two copies left, and the
        // coins drop by 65, from 500 to 435.
        assertEquals("103@40x1 106@80x2 108@55x1 110@120x1", offers(grid));
        assertEquals("435", coins.getText().toString());

        pick(grid, 1);
        tap(dialog().findViewById(R.id.market_zoomcard_btnleft));
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog().findViewById(R.id.market_zoomcard_content)).getChildAt(0);
        // The sale list shows the 80 offer of nine days and the 900 offer made today by
        // aliceSells.
        assertEquals("Price\nSeller\nSince\n80\nbob\n9 days\nBuy\n900\nalice\nToday\nBuy\n", shown(list));
        // Buys the 900 offer; with 435 coins it is refused and the coins stay the same.
        tap(((ViewGroup) list.getChildAt(1)).getChildAt(1).findViewById(R.id.market_salelist_buy));
        tap(dialog().findViewById(R.id.market_dialog_btnright));
        assertTrue(dialogSays(activity.getString(R.string.you_not_enough_copper_coins_to_afford)));
        assertEquals("435", coins.getText().toString());

        tap(dialog().findViewById(R.id.dialog_btn_left));
        tap(MarketCardZoom.dialog.findViewById(R.id.market_zoomcard_btnleft));
        assertEquals("Sales list\nBuy\n", shown(MarketCardZoom.dialog.getWindow().getDecorView()));
        MarketCardZoom.dialog.onBackPressed();
        activity.onBackPressed();
        settle();
        tap(activity.findViewById(R.id.market_welcome_sell));
        // Position 5 of the sell screen holds the one bought copy of 106.
        Card bought = (Card) activity.<GridView>findViewById(R.id.market_gridview).getItemAtPosition(5);
        assertEquals("106x1", bought.getId() + "x" + bought.getNumber());
    }

    private static void pick(GridView grid, int position) throws InterruptedException {
        // Passes the grid's child view for the position with the click, then waits with settle
        // before the next step.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
    }

    /** The cards the grid shows, each with its price and count. */
    private static String offers(GridView grid) {
        StringBuilder offers = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            Card card = (Card) grid.getItemAtPosition(i);
            offers.append(i > 0 ? " " : "").append(card.getId()).append('@').append(card.getPrice()).append('x')
                    .append(card.getNumber());
        }
        return offers.toString();
    }

    /** Alice, on her own device, puts a card of hers on sale. */
    private void aliceSells(int card, int price) throws Exception {
        String cookie = call("loginmng.tran.login.php", "pseudo=alice&mdp=secret1", null).getHeaderField("Set-Cookie");
        // Only the name=value part before the first semicolon of Set-Cookie is sent back.
        call("api.market.php", "action=sell&card_id=" + card + "&price=" + price, cookie.split(";")[0]);
    }
}
