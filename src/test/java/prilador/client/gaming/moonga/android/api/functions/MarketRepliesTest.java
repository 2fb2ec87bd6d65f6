/*
 * Parses canned market replies with the market functions and checks the offers, the player's
 * collection and the status parameters. Offers and the player's own cards are read from separate
 * collections, and refusals come back as a msg parameter.
 */
package prilador.client.gaming.moonga.android.api.functions;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

@RunWith(RobolectricTestRunner.class)
public class MarketRepliesTest {

    private static MoongaStatus reply(MoongaFunction function, String lines) {
        MoongaResponse response = new MoongaResponse(function.getName());
        response.parse(new BufferedReader(new StringReader(lines)));
        return function.parseResponse(response);
    }

    @Test
    public void offersAreReadCardByCardAndASoldSaleWithoutSellerDoesNotShiftTheNext() {
        CardManager.openPlistTable(RuntimeEnvironment.getApplication());
        // The player owns three of card 106 before the offers arrive.
        reply(new GetCollection(Card.CardType.ATTACK), "CARD\t106\t3\t0\n");
        // Each CARD line is id, price, count: 106 is offered at 65, two copies.
        reply(new GetOffers(), "CARD\t103\t40\t1\nCARD\t106\t65\t2\n");
        // NO OFFERS gives KO_MARKET and leaves the two offers already read in place.
        assertEquals(MoongaStatus.StatusCode.KO_MARKET, reply(new GetOffers(), "NO OFFERS\n").getStatusCode());
        Card[] offers = PlayBox.getInstance().getPlayer().getOffersCardCollection().toCardArray();
        assertEquals("106@65x2", offers[1].getId() + "@" + offers[1].getPrice() + "x" + offers[1].getNumber());
        assertEquals(2, offers.length);
        assertEquals("the player's own count stays", 3,
                PlayBox.getInstance().getPlayer().getAttackCollection().toCardArray()[0].getNumber());

        @SuppressWarnings("unchecked")
        List<Map<String, String>> sales = (List<Map<String, String>>) reply(new GetPlayerTransactions(),
                "TXN\t102\t-1\t20\t4\nTXN\t108\t506\t55\t2\talice\n").getParameter("txnlist");
        assertEquals("108 506 55 2 alice", sales.get(1).get("cardId") + " " + sales.get(1).get("transactionId") + " "
                + sales.get(1).get("price") + " " + sales.get(1).get("time") + " " + sales.get(1).get("seller"));
    }

    @Test
    public void aRefusedSaleOrPurchaseSaysWhyOrGivesTheTechnicalError() {
        String technical = RuntimeEnvironment.getApplication().getString(R.string.technical_error_occured);
        // With a MSG line, its fourth field is the reason returned.
        assertEquals("Too cheap.", reply(new SellCard("108", "1"), "IMPOSSIBLE\nMSG\t0\t0\tToo cheap.\n").getParameter("msg"));
        // Without a MSG line, or on a KO reply, the message falls back to the technical error
        // string.
        assertEquals(technical, reply(new SellCard("108", "70"), "IMPOSSIBLE\n").getParameter("msg"));
        assertEquals(technical, reply(new BuyCard("506"), "KO\tNO SUCH OFFER\n").getParameter("msg"));
    }
}
