/*
 * Plays a matched online duel for up to four rounds. On each of the player's turns it checks the
 * turn label, the running time bar and whether the opponent's last card blinks. It then checks the
 * round's damage against the health the previous round left. At the end the Elo change must agree
 * with the stake the intro announced for the final health comparison. The rounds stop early as
 * soon as the abandon dialog shows; that dialog is then dismissed before the result page is read.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.widget.ProgressBar;

import org.junit.Test;

import prilador.client.gaming.moonga.android.duel.DuelActivity;
import standin.host.Host;

public class PlayOnlineDuelTest extends OnlineDuelTest {

    @Test
    public void theMatchedDuelTakesTurnsWithTheOpponentRoundByRoundToItsResult() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        DuelActivity screen = findOpponent(menu);
        String intro = shown(screen.findViewById(R.id.duelstart));
        assertTrue(intro, intro.contains("Brannoc"));
        String left = screen.getString(R.string.opponent_abandon_game_you_win);

        // The player opens rounds 1 and 3, the opponent rounds 2 and 4; the opponent may leave a
        // duel it can no longer draw.
        int health = 20;
        // The abandon dialog is checked again before every round, so a leave during any round
        // skips straight to the result.
        for (int round = 1; round <= 4 && !dialogSays(left); round++) {
            page(R.id.duelselect);
            assertTrue("round " + round + ": the player's turn", turnSays(screen.getString(R.string.it_yourturn)));
            ProgressBar timer = screen.findViewById(R.id.duelselect_battle_timebar);
            assertTrue("the turn's time runs", timer.getProgress() > 0 && timer.getProgress() <= timer.getMax());
            // The opponent has already played before the player's turn only in even rounds, so a
            // blink is expected exactly then: round 2 gives true, round 3 false.
            assertEquals("the card the opponent has played blinks", round % 2 == 0, opponentCardBlinks());
            cast(round);
            if (round % 2 == 1) {
                // After an odd round the player opened, the turn passes to the opponent, whose
                // name follows the wait text.
                assertTrue("the opponent's turn", turnSays(screen.getString(R.string.wait_for) + " Brannoc"));
            }
            // && binds tighter than ||, so the round counts as shown only when the cast view
            // exists and has text; the wait lasts at most 30 seconds.
            assertTrue("the round or the opponent's leave shows", Host.runUntil(() -> dialogSays(left)
                    || duel.get().findViewById(R.id.duelround_player_castpv) != null
                    && !text(R.id.duelround_player_castpv).isEmpty(), 30000));
            if (!dialogSays(left)) {
                settle();
                // The player casts no support: the round takes off what damage it shows.
                int after = Integer.parseInt(text(R.id.duelround_detail_player_health));
                // With health 20 before and 14 after, the damage view must read 6; the new health
                // then carries into the next round.
                assertEquals(String.valueOf(health - after), text(R.id.duelround_player_damage));
                health = after;
                tap(screen.findViewById(R.id.duelround_continue));
            }
        }
        if (dialogSays(left)) {
            tap(dialog().findViewById(R.id.dialog_btn_left));
        }

        page(R.id.duelresult_leave);
        health = Integer.parseInt(text(R.id.duelresult_detail_player_health));
        int opponentHealth = Integer.parseInt(text(R.id.duelresult_detail_opponent_health));
        String elo = text(R.id.duelresult_elo);
        // Higher final health expects the intro's Victory stake, lower health its Defeat stake,
        // and a tie must show '+0'.
        assertTrue(elo, health > opponentHealth ? intro.contains("Victory: " + elo)
                : health < opponentHealth ? intro.contains("Defeat: " + elo) : elo.equals("+0"));
        tap(screen.findViewById(R.id.duelresult_leave));
        closeDuel();
    }

    /**
     * Scans the card views with ids 5 to 8 and reports whether any of them runs an animation that
     * repeats without end, which is the blink of the card the opponent played.
     */
    private static boolean opponentCardBlinks() {
        for (int card = 5; card <= 8; card++) {
            Animation blink = duel.get().findViewById(card).getAnimation();
            if (blink != null && blink.getRepeatCount() == Animation.INFINITE) {
                return true;
            }
        }
        return false;
    }
}
