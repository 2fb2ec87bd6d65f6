/*
 * Signs Alice in with saved credentials and opens her card collection. The grid lists attack
 * cards, then support cards, each as an id and a count, and a tapped card opens a dialog that its
 * button closes. When the collection is reopened after the server has lost the session, the
 * support fetch fails, the attack cards stay, and the zoom shows all eight of them.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.player.Card;

public class MyCollectionTest extends AppTest {

    @Test
    public void theCollectionShowsAttackAndSupportCardsWithTheirCountsAndZoomsATappedOne() throws Exception {
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "secret1");
        MenuActivity activity = signIn();
        menu(3);

        tap(activity.findViewById(R.id.btn_collection));

        GridView grid = activity.findViewById(R.id.colletion_gridview);
        // Each entry reads id x count; for example, 101x2 means two copies of card 101.
        assertEquals("101x2 102x1 103x1 104x1 105x2 106x1 108x1 111x1", cards(grid));
        tap(activity.findViewById(R.id.btn_surpport));
        assertEquals("151x1 152x1 153x1", cards(grid));

        // Clicking position 1 with id 1 opens the second support card.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        assertEquals(activity.getString(R.string.close), ((Button) dialog().findViewById(R.id.show_btnadd)).getText());
        tap(dialog().findViewById(R.id.show_btnadd));
        assertNull(dialog());

        // Opened again, after the server restarted without the session: the support cards can't
        // be fetched, so the attack cards stay, and a tapped one zooms among them.
        activity.onBackPressed();
        settle();
        tap(activity.findViewById(R.id.btn_collection));
        grid = activity.findViewById(R.id.colletion_gridview);
        server.stop();
        startServer();
        tap(activity.findViewById(R.id.btn_surpport));
        // The grid is unchanged, so a failed fetch must not empty it.
        assertEquals("101x2 102x1 103x1 104x1 105x2 106x1 108x1 111x1", cards(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        // The zoom gallery holds the eight attack cards that the grid shows.
        assertEquals(8, ((Gallery) ((ViewGroup) dialog().findViewById(R.id.zoomcard_content)).getChildAt(0)).getCount());
    }

    /** The cards the grid shows, each with the count drawn on it. */
    private static String cards(GridView grid) {
        // Goes through the grid's child views and pairs each position's card id with the number
        // drawn on its image, separated by spaces.
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.append(i > 0 ? " " : "").append(((Card) grid.getItemAtPosition(i)).getId())
                    .append('x').append(((MoongaCardImage) grid.getChildAt(i)).getNumber());
        }
        return cards.toString();
    }
}
