/*
 * Opens the cards tab and checks the five deck slots: ids one to five, laid out left to right
 * inside the container without overlapping, each with its own card picture rather than the unknown
 * one. It also checks the deck codes held by PlayBox.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class MyDeckTest extends AppTest {

    @Test
    public void theCardsTabShowsTheFiveDeckCardsSideBySideWithTheirPictures() throws Exception {
        MenuActivity activity = signIn();

        menu(3);

        ViewGroup deck = activity.findViewById(R.id.deck_container);
        assertEquals(5, deck.getChildCount());
        // right holds the previous card's right edge, so each card must start at or after it.
        int right = 0;
        for (int i = 0; i < 5; i++) {
            View card = deck.getChildAt(i);
            assertEquals(i + 1, card.getId());
            assertTrue(card.getWidth() > 0 && card.getLeft() >= right && card.getRight() <= deck.getWidth());
            right = card.getRight();
            assertTrue(card.getBackground() instanceof BitmapDrawable);
            assertNotSame(CardManager.getSmallUnknownImage(), card.getBackground());
        }
        Card[] cards = PlayBox.getInstance().getPlayer().getPlayingDeck().toCardArray();
        // The playing deck is four cards of code 1 and one of code 51.
        assertEquals("1 1 1 1 51", cards[0].getCode() + " " + cards[1].getCode() + " " + cards[2].getCode() + " "
                + cards[3].getCode() + " " + cards[4].getCode());
    }
}
