/*
 * Swaps the second deck card from the collection grid. A card already in the deck and an evolution
 * are refused, a swap the server rejects shows its error, and an accepted swap changes the
 * player's playing deck. The other device's swap goes through direct server calls signed in with
 * the same UDID, so the app's view of the deck is out of date when it asks.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;


import org.junit.Test;

import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

public class ChangeDeckCardTest extends AppTest {

    @Test
    public void aPickedCardReplacesTheDeckCardUnlessTheDeckHasItOrItIsAnEvolution() throws Exception {
        MenuActivity activity = signIn();
        menu(3);
        tap(((ViewGroup) activity.findViewById(R.id.deck_container)).getChildAt(1));
        tap(dialog().findViewById(R.id.show_btnadd));

        GridView grid = activity.findViewById(R.id.colletion_gridview);
        assertEquals("101 102 103 104 105 108 111", ids(grid));
        assertTrue(activity.findViewById(R.id.btn_surpport).getVisibility() != View.VISIBLE);

        pick(grid, "101");
        assertTrue(dialogSays(activity.getString(R.string.text_cardondeck)));
        tap(dialog().findViewById(R.id.show_btnadd));
        // Pressing add on the refusal still refuses rather than swapping.
        assertTrue(dialogSays(activity.getString(R.string.text_cardondeck)));
        dialog().onBackPressed();
        pick(grid, "111");
        assertTrue(dialogSays(activity.getString(R.string.evolution_highlevel_cardnot_addtodeck)));
        dialog().onBackPressed();

        // Card 105 goes into slot 3 on the server, so the app's later swap of 105 into the second
        // place is rejected.
        anotherDeviceSwaps(activity, 3, 105);
        pick(grid, "105");
        assertTrue(dialogSays(activity.getString(R.string.text_changecard) + " 2"));
        tap(dialog().findViewById(R.id.show_btnadd));
        assertTrue(dialogSays("Sorry, you failed to swap your card in deck"));
        tap(dialog().findViewById(R.id.dialog_btn_left));

        pick(grid, "108");
        tap(dialog().findViewById(R.id.show_btnadd));
        assertTrue(activity.findViewById(R.id.deck_container) != null);
        // Both swaps show: 108 second from the app, 105 third from the other device.
        assertEquals("101 108 105 104 151", ids(PlayBox.getInstance().getPlayer().getPlayingDeck().toCardArray()));

        // The fifth card opens a grid listing just 151 and 153.
        tap(((ViewGroup) activity.findViewById(R.id.deck_container)).getChildAt(4));
        tap(dialog().findViewById(R.id.show_btnadd));
        assertEquals("151 153", ids(activity.<GridView>findViewById(R.id.colletion_gridview)));
    }

    private static void pick(GridView grid, String id) throws InterruptedException {
        // Three-digit ids joined by spaces take four characters each, so indexOf / 4 is the
        // position: "105" at index 16 is position 4.
        int position = ids(grid).indexOf(id) / 4;
        // The grid child at that position must already exist for the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
    }

    private static String ids(GridView grid) {
        Card[] cards = new Card[grid.getCount()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = (Card) grid.getItemAtPosition(i);
        }
        return ids(cards);
    }

    private static String ids(Card[] cards) {
        StringBuilder ids = new StringBuilder();
        for (Card card : cards) {
            ids.append(ids.length() > 0 ? " " : "").append(card.getId());
        }
        return ids.toString();
    }

    /** The same account, signed in on another device, puts a card in a deck slot. */
    private void anotherDeviceSwaps(MenuActivity activity, int slot, int card) throws Exception {
        String udid = PlatformProvider.getInstance(activity).getTierPlatform().getUdid(activity);
        String cookie = call("loginmng.tran.login.php", "UDID=" + udid, null).getHeaderField("Set-Cookie");
        // Only the name=value part before the first semicolon of Set-Cookie is sent back.
        call("deck.manager.php", "action=swap&slot=" + slot + "&card_id=" + card, cookie.split(";")[0]);
    }
}
