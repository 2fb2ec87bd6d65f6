package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.duel.DuelActivity;
import standin.host.Host;

/** An online duel job: the menu finds an opponent and opens the duel when the server has matched one. */
public abstract class OnlineDuelTest extends DuelTest {

    /** Taps Play online on the play screen and opens the duel that the menu starts once matched. */
    protected static DuelActivity findOpponent(MenuActivity menu) throws Exception {
        tap(menu.findViewById(R.id.btn_opponent));
        return openStartedDuel(menu);
    }

    /** Opens the duel that the menu starts when the server's poll says the duel is on. */
    protected static DuelActivity openStartedDuel(MenuActivity menu) throws Exception {
        assertTrue("the menu opens the duel", Host.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null, 30000));
        return openDuel();
    }

    /** Waits until the duel's turn text says it, false if it doesn't within the time. */
    protected static boolean turnSays(String text) throws InterruptedException {
        return Host.runUntil(() -> duel.get().findViewById(R.id.duelselect_battle_turns) != null
                && text(R.id.duelselect_battle_turns).equals(text), 30000);
    }

    /** Plays the card of that slot as it is, from the card page. */
    protected static void cast(int slot) throws InterruptedException {
        View card = duel.get().findViewById(slot);
        tap(card);
        tap(card);
        tap(page(R.id.duelcard_cast));
    }

    /**
     * Alice, signed in on an earlier launch of the app, was matched in an online duel, and that
     * launch ended with the duel waiting on the server; the app is launched again and signs her in.
     * With a slot, that launch played round 1 with the card of that slot, and the opponent answered.
     */
    protected MenuActivity signInWithADuelWaiting(int playedSlot) throws Exception {
        String cookie = call("loginmng.tran.login.php", "pseudo=alice&mdp=secret1", null)
                .getHeaderField("Set-Cookie").split(";")[0];
        String dlci = body(call("dl.tran.speedsearch.php?api=1", null, cookie)).split("ID\t")[1].trim();
        awaitTurn(dlci, cookie);
        if (playedSlot > 0) {
            call("engine.resultatxml.php?api=1&dlci=" + dlci, "cardSlot=" + playedSlot + "&rndnocheck=1", cookie);
            awaitTurn(dlci, cookie);
        }
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "secret1");
        return signIn();
    }

    /** Polls the duel as the app does until it is the player's turn. */
    private void awaitTurn(String dlci, String cookie) throws Exception {
        while (!body(call("ajax_playduel.php?api=1&dlci=" + dlci, null, cookie)).startsWith("1")) {
            Thread.sleep(100);
        }
    }

    private static String body(HttpURLConnection call) throws Exception {
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
