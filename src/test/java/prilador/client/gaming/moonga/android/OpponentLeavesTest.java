/*
 * Signs in, starts a matched duel and, on the player's first turn, makes the server's opponent
 * leave the duel. The player must then be told they won and accept the win. The result page must
 * credit 20 XP and the victory stake the intro announced, and the grade popup must show and close
 * before the duel is closed.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;
import standin.host.Host;
import standin.server.Brannoc;

public class OpponentLeavesTest extends OnlineDuelTest {

    @Test
    public void theDuelThatTheOpponentLeavesEndsWon() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        DuelActivity screen = findOpponent(menu);
        // The intro text is kept so the Elo shown on the result page can be matched against the
        // 'Victory: ' stake it announced.
        String intro = shown(screen.findViewById(R.id.duelstart));
        assertTrue(turnSays(screen.getString(R.string.it_yourturn)));

        Brannoc.leaves(server);
        String left = screen.getString(R.string.opponent_abandon_game_you_win);
        assertTrue("the player is told", Host.runUntil(() -> dialogSays(left), 30000));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        page(R.id.duelresult_leave);
        assertEquals("+20", text(R.id.duelresult_xp));
        assertTrue("the victory's stake is won", intro.contains("Victory: " + text(R.id.duelresult_elo)));
        assertTrue("the new grade pops up, and goes once shown",
                Host.runUntil(() -> latestPopup() != null && !latestPopup().isShowing(), 10000));
        tap(screen.findViewById(R.id.duelresult_leave));
        closeDuel();
    }
}
