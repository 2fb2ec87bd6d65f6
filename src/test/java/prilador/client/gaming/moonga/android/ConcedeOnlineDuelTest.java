/*
 * Concedes a matched online duel from its battle menu and checks the result page: an outcome
 * image, no experience gained, and a rating change equal to the defeat stake listed on the intro
 * page.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;

public class ConcedeOnlineDuelTest extends OnlineDuelTest {

    @Test
    public void leavingTheDuelConcedesItOnTheServerAndShowsItLost() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        // The player listens to music of their own, which the duel leaves playing.
        shadowOf((AudioManager) menu.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        DuelActivity screen = findOpponent(menu);
        // The intro text is saved before the page changes, because it lists what a defeat costs.
        String intro = shown(screen.findViewById(R.id.duelstart));
        page(R.id.duelselect);

        tap(screen.findViewById(R.id.duelselect_battle_menu));
        tap(dialog().findViewById(R.id.duel_concedewindow_leavegame));
        page(R.id.duelresult_leave);
        assertNotNull("the outcome shows", screen.findViewById(R.id.duelresult_titleresult).getBackground());
        assertEquals("+0", text(R.id.duelresult_xp));
        assertTrue("the defeat's stake is lost", intro.contains("Defeat: " + text(R.id.duelresult_elo)));
        tap(screen.findViewById(R.id.duelresult_leave));
        // closeDuel asserts that the duel has finished, so leaving the result page must end the
        // duel activity.
        closeDuel();
    }
}
