/*
 * Feeds PlayDuel replies straight into the shared PlayBox with no server and checks how they are
 * read. The first line sets the game status and the second the seconds left. It then checks which
 * duel-listener callbacks follow each status, and that an end status ends the game mode. Each test
 * first puts the API into online mode and resets the game. The listener is a dynamic proxy that
 * records only the names of the methods called, in order, in heard.
 */
package prilador.client.gaming.moonga.android.api;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.PlayBox.GameStatus;
import prilador.client.gaming.moonga.android.api.functions.MoongaResponse;
import prilador.client.gaming.moonga.android.api.functions.PlayDuel;
import prilador.client.gaming.moonga.android.duel.DuelListener;

/** The rules of an online duel's polls: PlayDuel's two lines, whose turn it is, the end. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTurnsTest {
    /**
     * box is the same shared instance the code under test uses, which is why setup resets the game
     * before every test.
     */
    private final PlayBox box = PlayBox.getInstance();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startOnlineDuel() {
        MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.ONLINE_PLAY);
        box.resetGame();
        // Every listener call, whatever its arguments, only appends the method name to heard.
        box.setDuelListener((DuelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DuelListener.class}, (proxy, method, args) -> heard.add(method.getName())));
    }

    /**
     * Wraps the text as a PlayDuel response, parses it line by line and hands it to the box as a
     * poll result.
     */
    private void poll(String lines) {
        MoongaResponse response = new MoongaResponse("PlayDuel");
        response.parse(new BufferedReader(new StringReader(lines)));
        box.parsePlayDuel(response);
    }

    @Test
    public void playDuelsFirstLineIsTheStatusAndItsSecondTheSecondsLeft() {
        // Status 3 reads as NOT_JOINED, and status 1 as MUST_PLAY with 88 seconds left.
        poll("3\n0\n");
        assertEquals(GameStatus.NOT_JOINED, box.getGameStatus());
        poll("1\n88\n");
        assertEquals(GameStatus.MUST_PLAY, box.getGameStatus());
        assertEquals(88, (int) box.getPlayerTime());
        poll("vide\n");
        // OK leaves the status unchanged but still updates the time, here to 61.
        poll("OK\n61\n");
        assertEquals("OK keeps the status", GameStatus.MUST_PLAY, box.getGameStatus());
        assertEquals(61, (int) box.getPlayerTime());
        // Status 6 ends the match; its second line is not a number, and the time stays at 61.
        poll("6\nCONCEDED\n");
        assertEquals(GameStatus.MATCH_ENDED, box.getGameStatus());
        assertEquals(61, (int) box.getPlayerTime());

        // Parsed by PlayDuel itself, a reply that is not a status gives KO and leaves the box's
        // status as it was.
        MoongaResponse unreadable = new MoongaResponse("PlayDuel");
        unreadable.parse(new BufferedReader(new StringReader("<html>Server busy</html>\n")));
        assertEquals("a reply that is no status fails", MoongaStatus.StatusCode.KO,
                new PlayDuel().parseResponse(unreadable).getStatusCode());
        assertEquals(GameStatus.MATCH_ENDED, box.getGameStatus());
    }

    @Test
    public void theStatusTellsWhoseTurnItIsAndAnEndStopsThePolling() {
        poll("1\n90\n");
        // Status 1 plus both function results produces the time refresh, the engine and display
        // updates, then mustPlay and opponentHasPlayed, in that order.
        box.getPlayDuelResult().functionSucceeded(null);
        box.getEngineGameResult().functionSucceeded(null);
        assertEquals(List.of("refreshPlayerTime", "engineGameUpdate", "refreshDisplay", "mustPlay", "opponentHasPlayed"), heard);

        heard.clear();
        // Status 2 produces the same first three callbacks, then waitOpponent instead.
        poll("2\n90\n");
        box.getPlayDuelResult().functionSucceeded(null);
        box.getEngineGameResult().functionSucceeded(null);
        assertEquals(List.of("refreshPlayerTime", "engineGameUpdate", "refreshDisplay", "waitOpponent"), heard);

        // Status 5 with only the PlayDuel result returns the game mode to NO_GAME.
        poll("5\n0\n");
        box.getPlayDuelResult().functionSucceeded(null);
        assertEquals(MoongaAPI.GameMode.NO_GAME, MoongaAPI.getInstance().getCurrentGameMode());
    }
}
