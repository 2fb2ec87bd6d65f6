/*
 * Starts an opponent search, waits for the server to report that the player has not joined yet,
 * then cancels the search by tapping again. It checks that the button label goes back and that no
 * duel opens.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;

import prilador.client.gaming.moonga.android.api.PlayBox;
import standin.host.Host;

public class FindOpponentTest extends AppTest {

    @Test
    public void playOnlineWaitsForAnOpponentUntilTappedAgain() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        Button opponent = menu.findViewById(R.id.btn_opponent);

        press(opponent);
        // The label must match the app's text exactly, including its spelling and line break.
        assertEquals("Waitting for \nan opponent...", opponent.getText().toString());
        // The server answers the first poll: it searches.
        assertTrue(Host.runUntil(() -> PlayBox.getInstance().getGameStatus() == PlayBox.GameStatus.NOT_JOINED, 10000));
        tap(opponent);
        assertEquals(menu.getString(R.string.text_opponent), opponent.getText().toString());
        // The server would match the search on its third poll, two seconds apart.
        assertFalse("no duel opens", Host.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null, 6000));
    }
}
