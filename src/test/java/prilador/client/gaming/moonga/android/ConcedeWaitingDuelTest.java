/*
 * Signs Alice in with an online duel waiting on the server and no round played, and checks that
 * conceding it from the prompt costs her the defeat's rating and leaves her free to start a
 * training duel.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;


public class ConcedeWaitingDuelTest extends OnlineDuelTest {

    @Test
    public void concedeGivesUpTheDuelThatWaitsAndLeavesThePlayerFreeToPlay() throws Exception {
        MenuActivity menu = signInWithADuelWaiting(0);
        assertTrue(dialogSays("The player 'Brannoc' " + menu.getString(R.string.is_waiting_for_you_play_game)));

        // The prompt's left button is the one that concedes the waiting duel.
        tap(dialog().findViewById(R.id.dialog_btn_left));
        tap(menu.findViewById(R.id.home_btplay));
        // Alice's 1040 less the 10 that a defeat against Brannoc costs.
        assertEquals("1030", ((TextView) menu.findViewById(R.id.play_userinfo_elo)).getText().toString());
        tap(menu.findViewById(R.id.btn_computer));
        assertNotNull("a training duel starts", shadowOf(menu).getNextStartedActivity());
    }
}
