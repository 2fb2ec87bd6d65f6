/*
 * Signs in with a duel already waiting after round 1 and accepts the waiting-player prompt with
 * its right button. The resumed duel must name both players and give the turn to the player. The
 * card spent in round 1 must no longer open a card page.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;

public class ResumeWaitingDuelTest extends OnlineDuelTest {

    @Test
    public void continueGoesBackIntoTheDuelThatWaitsWithoutTheCardSpentInIt() throws Exception {
        MenuActivity menu = signInWithADuelWaiting(1);
        assertTrue(dialogSays("The player 'Brannoc' " + menu.getString(R.string.is_waiting_for_you_play_game)));

        tap(dialog().findViewById(R.id.dialog_btn_right));
        DuelActivity screen = openStartedDuel(menu);
        String intro = shown(screen.findViewById(R.id.duelstart));
        assertTrue(intro, intro.contains("alice") && intro.contains("Brannoc"));
        page(R.id.duelselect);
        assertTrue(turnSays(screen.getString(R.string.it_yourturn)));

        // As in the training duel, a first tap zooms a card and a second one opens its card page,
        // so after the second tap no cast button may exist.
        tap(screen.findViewById(1));
        tap(screen.findViewById(1));
        assertNull("the card spent in round 1 opens no card page", screen.findViewById(R.id.duelcard_cast));
    }
}
