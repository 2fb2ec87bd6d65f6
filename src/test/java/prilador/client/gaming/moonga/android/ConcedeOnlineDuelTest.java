package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;

public class ConcedeOnlineDuelTest extends OnlineDuelTest {

    @Test
    public void leavingTheDuelConcedesItOnTheServerAndShowsItLost() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        DuelActivity screen = findOpponent(menu);
        String intro = shown(screen.findViewById(R.id.duelstart));
        page(R.id.duelselect);

        tap(screen.findViewById(R.id.duelselect_battle_menu));
        tap(dialog().findViewById(R.id.duel_concedewindow_leavegame));
        page(R.id.duelresult_leave);
        assertEquals("+0", text(R.id.duelresult_xp));
        assertTrue("the defeat's stake is lost", intro.contains("Defeat: " + text(R.id.duelresult_elo)));
        tap(screen.findViewById(R.id.duelresult_leave));
        closeDuel();
    }
}
