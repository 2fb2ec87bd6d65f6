/*
 * Opens a training duel against the computer. Back brings up the concede menu, which can be closed
 * without leaving the duel. Leaving from the battle menu then ends the duel, and the menu must be
 * able to start another.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;

public class ConcedeTrainingTest extends DuelTest {

    @Test
    public void backOrTheDuelMenuOffersToConcedeAndLeavingEndsTheDuel() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        tap(menu.findViewById(R.id.btn_computer));
        DuelActivity screen = openDuel();
        page(R.id.duelselect);

        screen.onBackPressed();
        settle();
        assertTrue(dialogSays(screen.getString(R.string.text_menudetail)));
        tap(dialog().findViewById(R.id.duel_concedewindow_closemenu));
        // Closing the menu removes the dialog and keeps the duel running.
        assertNull(dialog());
        assertFalse(screen.isFinishing());

        tap(screen.findViewById(R.id.duelselect_battle_menu));
        tap(dialog().findViewById(R.id.duel_concedewindow_leavegame));
        menu = closeDuel();

        tap(menu.findViewById(R.id.btn_computer));
        // The new duel must start, so the conceded duel cannot be in the way.
        assertNotNull("a new duel can start", shadowOf(menu).getNextStartedActivity());
    }
}
