/*
 * Plays out two ways an online duel can lose its server: a restart that drops the session, and a
 * stop that leaves the server unreachable. In each case the duel activity must finish on its own,
 * and the menu must show the message for that case.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;
import standin.host.Host;

public class DuelDisconnectedTest extends OnlineDuelTest {

    @Test
    public void aLostSessionOrAnUnreachableServerClosesTheDuelAndTheMenuSaysWhich() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));

        // The server restarts: the session it knew is gone.
        DuelActivity screen = findOpponent(menu);
        page(R.id.duelselect);
        server.stop();
        startServer();
        assertTrue("the duel closes", Host.runUntil(screen::isFinishing, 30000));
        menu = closeDuel();
        assertTrue(dialogSays(menu.getString(R.string.text_duel_disconnected)));
        // The dialog is dismissed so that the second search can start from the menu.
        tap(dialog().findViewById(R.id.dialog_btn_left));

        // The server stops.
        screen = findOpponent(menu);
        page(R.id.duelselect);
        server.stop();
        assertTrue("the duel closes", Host.runUntil(screen::isFinishing, 30000));
        menu = closeDuel();
        assertTrue(dialogSays(menu.getString(R.string.text_disconnected_device)));
    }
}
