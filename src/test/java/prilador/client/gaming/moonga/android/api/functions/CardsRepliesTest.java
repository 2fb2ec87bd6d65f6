/*
 * Parses canned card-list replies with the functions that handle them and checks the player's
 * collection and deck afterwards. The reply helper reads the lines under the function's own name
 * and returns the status parseResponse builds.
 */
package prilador.client.gaming.moonga.android.api.functions;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

@RunWith(RobolectricTestRunner.class)
public class CardsRepliesTest {

    /**
     * Each call uses the instance passed in; the collection test sends two replies to the same
     * GetCollection.
     */
    private static MoongaStatus reply(MoongaFunction function, String lines) {
        MoongaResponse response = new MoongaResponse(function.getName());
        response.parse(new BufferedReader(new StringReader(lines)));
        return function.parseResponse(response);
    }

    @Test
    public void aCollectionReplyReplacesTheGridOfItsTypeWithEachCardsCount() {
        CardManager.openPlistTable(RuntimeEnvironment.getApplication());
        GetCollection attack = new GetCollection(Card.CardType.ATTACK);

        // Replaced, not merged: after the next reply, 101 is gone from the grid.
        reply(attack, "CARD\t101\t2\t1\n");
        // The FROM SET marker before the id is skipped, so 105 is the id and 3 its count.
        MoongaStatus status = reply(attack, "CARD\tFROM SET\t105\t3\t0\nCARD\t108\t1\t0\n");

        assertEquals(Card.CardType.ATTACK, status.getParameter("cardType"));
        Card[] cards = PlayBox.getInstance().getPlayer().getAttackCollection().toCardArray();
        assertEquals(2, cards.length);
        assertEquals("105x3 108x1", cards[0].getId() + "x" + cards[0].getNumber() + " " + cards[1].getId() + "x"
                + cards[1].getNumber());
    }

    @Test
    public void aSwapRefusedAsAlreadyInTheDeckLeavesTheDeck() {
        CardManager.openPlistTable(RuntimeEnvironment.getApplication());
        Card[] deck = PlayBox.getInstance().getPlayer().getPlayingDeck().toCardArray();

        // Loads the deck so index 1 holds 102; the refused ModifyDeck below must leave it there.
        reply(new Deck(), "DECK\t101\t102\t103\t104\t151\n");
        assertEquals(MoongaStatus.StatusCode.KO_ALREADY_IN_DECK,
                reply(new ModifyDeck(105, "2"), "KO_ALREADY_IN_DECK\n").getStatusCode());
        assertEquals(102, (int) deck[1].getId());
    }
}
