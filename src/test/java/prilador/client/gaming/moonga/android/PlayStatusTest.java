/*
 * Checks that the play screen of a freshly created account shows its starting name, coins, Elo, XP
 * and grade, plus a count of players online. It also checks that the count keeps refreshing after
 * leaving the rules page and after a touch on a button is cancelled. A second sign-in made
 * directly against the server must change the shown count within 75 seconds.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.host.Host;

public class PlayStatusTest extends AppTest {

    @Test
    public void playShowsThePlayersCoinsEloXpGradeAndTheOnlineCount() throws Exception {
        MenuActivity activity = signIn();

        tap(activity.findViewById(R.id.home_btplay));

        assertEquals("Unregistered", text(activity, R.id.play_userinfo_username));
        assertEquals("250", text(activity, R.id.play_userinfo_silvercoins));
        assertEquals("500", text(activity, R.id.play_userinfo_coppercoins));
        assertEquals("1000", text(activity, R.id.play_userinfo_elo));
        assertEquals("0", text(activity, R.id.play_userinfo_xp));
        assertEquals("cuivre", ((MoongaGradeBar) activity.findViewById(R.id.play_gradebar)).getGrade().getGradeName());
        // Both the singular and plural forms pass, for example '1 player' or '12 players'.
        assertTrue(text(activity, R.id.play_playerscount).matches("[0-9]+ players?"));

        // Back from the rules, and after a finger slid off a button, the count is still refreshed
        // about once a minute: a player who signs in elsewhere is counted.
        tap(activity.findViewById(R.id.btn_rules));
        activity.onBackPressed();
        settle();
        View rules = activity.findViewById(R.id.btn_rules);
        long now = SystemClock.uptimeMillis();
        // A down followed by a cancel at the same spot acts as a finger sliding off the button
        // with no click, and the periodic refresh must survive it.
        rules.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rules.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        String count = text(activity, R.id.play_playerscount);
        call("loginmng.tran.login.php", "pseudo=bob&mdp=secret2", null);
        assertTrue(count, Host.runUntil(() -> !text(activity, R.id.play_playerscount).equals(count), 75000));
    }

    /**
     * Casts the view to TextView before reading it, so an id that is missing or names another kind
     * of view fails the test.
     */
    private static String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
