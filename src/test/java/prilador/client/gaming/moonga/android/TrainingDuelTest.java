/*
 * Plays a four-round duel against the computer from the play menu and checks each page on the way.
 * That covers the intro, card selection with zoom and card pages, PP investment, the support,
 * evolve and switch options, and each round's damage. The expected XP and copper depend on the
 * final health comparison and must reach the player info on the menu afterwards. Every media
 * player created is recorded through a shadow listener, so the last one, the result music, can be
 * checked as released when the player leaves.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import prilador.client.gaming.moonga.android.duel.DuelActivity;
import prilador.client.gaming.moonga.android.duel.PowerSelectBar;

public class TrainingDuelTest extends DuelTest {

    @Test
    public void aTrainingDuelIsPlayedFourRoundsAndItsGainsReachThePlayer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered before signIn so every media player the app creates lands in the list in
        // creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        tap(menu.findViewById(R.id.btn_computer));
        DuelActivity screen = openDuel();
        // No further activity is queued, so tapping the computer button started only the duel.
        assertNull("one duel opens", shadowOf(menu).getNextStartedActivity());
        String intro = shown(screen.findViewById(R.id.duelstart));
        assertTrue(intro, intro.contains(screen.getString(R.string.player2)) && intro.contains(screen.getString(R.string.computer)));
        assertEquals("cuivre", ((MoongaGradeBar) screen.findViewById(R.id.duelstart_opponent_grade)).getGrade().getGradeName());

        // Round 1: the first card (cast 1), zoomed, then played with 4 extra PP, the support (heals
        // 3) and the evolution the player owns (cast 2 + 1).
        page(R.id.duelselect);
        assertEquals(screen.getString(R.string.it_yourturn), text(R.id.duelselect_battle_turns));
        // The first tap on a card zooms it and the second opens its card page.
        tap(screen.findViewById(1));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.duelselect_battle_zoom)).getChildCount());
        tap(screen.findViewById(1));
        PowerSelectBar pp = (PowerSelectBar) page(R.id.duelcard_ppselectbar);
        assertEquals(4, pp.getTotalPower());
        // A tap at 95% of the bar's width picks the top of the 4 PP offered, which the round then
        // shows as a cast value of 4.
        tapAt(pp, 0.95f);
        tap(screen.findViewById(R.id.duelcard_support));
        tapAt(screen.findViewById(R.id.duelcard_evolve), 0.5f);
        tap(screen.findViewById(R.id.duelcard_cast));
        page(R.id.duelround_continue);
        assertEquals("4", text(R.id.duelround_player_castpv));
        assertEquals("3", text(R.id.duelround_detail_player_power));
        // The opponent starts at 20, so if its health then reads 15 its damage must read 5.
        assertDamageShown(20, R.id.duelround_detail_opponent_health, R.id.duelround_opponent_damage);
        tap(screen.findViewById(R.id.duelround_continue));

        // Round 2: the first card is spent; the third (cast 2, switch 1) leaves no PP to invest
        // once switched with the 3 PP left.
        page(R.id.duelselect);
        tap(screen.findViewById(1));
        tap(screen.findViewById(1));
        assertNull("a played card can't be played again", screen.findViewById(R.id.duelcard_cast));
        tap(screen.findViewById(3));
        tap(screen.findViewById(3));
        pp = (PowerSelectBar) page(R.id.duelcard_ppselectbar);
        assertEquals("the support is spent", View.GONE, screen.findViewById(R.id.duelcard_support).getVisibility());
        // With 3 PP left and the third card's cast 2, 1 PP remains to invest; the switch costs
        // that 1 and leaves 0.
        assertEquals(1, pp.getTotalPower());
        tap(screen.findViewById(R.id.duelcard_switch));
        assertEquals(0, pp.getTotalPower());
        tap(screen.findViewById(R.id.duelcard_cast));
        page(R.id.duelround_continue);
        assertEquals("2", text(R.id.duelround_detail_player_power));
        // The player's health after round 2 is the baseline for round 3's damage.
        int health = Integer.parseInt(text(R.id.duelround_detail_player_health));
        tap(screen.findViewById(R.id.duelround_continue));

        // Rounds 3 and 4: the second and fourth cards, with what PP they leave.
        for (int card : new int[] {2, 4}) {
            page(R.id.duelselect);
            tap(screen.findViewById(card));
            tap(screen.findViewById(card));
            // page returns the cast button once the card page shows, and it is tapped without
            // touching the PP bar.
            tap(page(R.id.duelcard_cast));
            page(R.id.duelround_continue);
            // Each round's damage must equal the drop from the previous health; for example, 18
            // before and 13 after must show 5.
            assertDamageShown(health, R.id.duelround_detail_player_health, R.id.duelround_player_damage);
            health = Integer.parseInt(text(R.id.duelround_detail_player_health));
            tap(screen.findViewById(R.id.duelround_continue));
        }

        // The result: final HP and PP, the gains of a training duel and, for a new grade, its popup.
        page(R.id.duelresult_leave);
        int opponentHealth = Integer.parseInt(text(R.id.duelresult_detail_opponent_health));
        assertEquals(String.valueOf(health), text(R.id.duelresult_detail_player_health));
        assertEquals("1", text(R.id.duelresult_detail_player_power));
        boolean won = health > opponentHealth;
        // A win gives 10 XP and 5 copper, a loss 2 and 1, and a tie 5 and 3; a training duel never
        // changes Elo, and only a win brings the grade popup.
        String xp = won ? "10" : health < opponentHealth ? "2" : "5";
        String copper = won ? "5" : health < opponentHealth ? "1" : "3";
        assertEquals("+" + xp, text(R.id.duelresult_xp));
        assertNotNull("the outcome shows", screen.findViewById(R.id.duelresult_titleresult).getBackground());
        assertEquals("+" + copper, text(R.id.duelresult_coppers));
        assertEquals("+0", text(R.id.duelresult_elo));
        assertEquals("a new grade pops up", won, latestPopup() != null);
        // The result music, ended by the time the player leaves, is let go.
        MediaPlayer resultMusic = players.get(players.size() - 1);
        shadowOf(resultMusic).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        tap(screen.findViewById(R.id.duelresult_leave));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(resultMusic).getState());

        menu = closeDuel();
        // A new account starts at 0 XP and 500 copper, so after a win the menu must read 10 XP and
        // 505 copper.
        assertEquals(xp, ((TextView) menu.findViewById(R.id.play_userinfo_xp)).getText().toString());
        assertEquals(String.valueOf(500 + Integer.parseInt(copper)),
                ((TextView) menu.findViewById(R.id.play_userinfo_coppercoins)).getText().toString());
    }

    /** The round shows on a side the damage that took it down from the health it had. */
    private static void assertDamageShown(int before, int health, int damage) {
        // Parses the health view as a number and compares before minus it with the damage view's
        // text, so a non-numeric health fails the test.
        assertEquals(String.valueOf(before - Integer.parseInt(text(health))), text(damage));
    }
}
