/*
 * Drives the duel's PlayBox with canned server replies and checks the state it keeps. The reply
 * helper turns each reply text into a MoongaResponse, which goes to parsePlayBox; a round's XML
 * result goes to parseResultFile instead. Setup loads a card table with one evolution, starts a
 * training duel in MUST_PLAY status and attaches a listener that records every callback name, so
 * tests can see which duel events fired.
 */
package prilador.client.gaming.moonga.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prilador.client.gaming.moonga.android.api.functions.MoongaResponse;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.Player;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;
import prilador.client.gaming.moonga.android.duel.DuelListener;

/** The rules of a duel's play boxes and round result files, read as a training duel reads them. */
@RunWith(RobolectricTestRunner.class)
public class PlayBoxTest {
    /**
     * Reply lines shared by the first two tests, each a key then tab-separated fields. The five
     * DECK ids fill four attack slots then the support slot, so 104 is attack 4 and 151 is the
     * support. In a MATRIX line a 1 copies that slot's deck card into the matrix: the P1 line's
     * leading 1 puts 101 there, and its last 0 leaves the support out.
     */
    private static final String BOX = "DECK P1\t101\t102\t103\t104\t151\nDECK P2\t201\t202\t203\t204\t251\n"
            + "DECK P1 MATRIX\t1\t0\t0\t0\t0\nSTATUS P1\t17\t5\t0\t0\t0\nSTATUS P2\t14\t3\tBot\t0\t0\t0\targent2-7\t1000\t0\n"
            + "GAME STATUS\t2\tM7\tD7\nRESULT LOCATION\tresult.php?dlci=D7\n";

    private final PlayBox box = PlayBox.getInstance();
    /**
     * Names of the DuelListener methods PlayBox calls, in call order, filled by the proxy set in
     * setup.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startTrainingDuel() {
        CardManager.openPlistTable(RuntimeEnvironment.getApplication());
        // The plist declares 111 as evolving from 101 at level 2, the pair the first test's
        // EVOLUTIONS line uses.
        CardManager.getInstance().parsePlist(RuntimeEnvironment.getApplication(), "<plist><dict>"
                + "<key>card_101_evolutions</key><string>111</string>"
                + "<key>card_111_evolveFrom</key><string>101</string>"
                + "<key>card_111_evolveLevel</key><string>2</string></dict></plist>");
        MoongaAPI.getInstance().setCurrentGameMode(MoongaAPI.GameMode.TRAINING);
        MoongaAPI.getInstance().setIsConcedeGame(false);
        box.resetGame();
        box.setGameStatus(PlayBox.GameStatus.MUST_PLAY);
        // A dynamic proxy stands in for a full DuelListener: whatever interface method is called,
        // the handler only appends its name to heard.
        box.setDuelListener((DuelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DuelListener.class}, (proxy, method, args) -> heard.add(method.getName())));
    }

    /**
     * Reads the lines under the EngineGame function name, as a network reply would be read.
     */
    private static MoongaResponse reply(String lines) {
        MoongaResponse response = new MoongaResponse("EngineGame");
        response.parse(new BufferedReader(new StringReader(lines)));
        return response;
    }

    @Test
    public void aPlayBoxGivesBothDecksThePointsTheRoundAndTheCardTheOpponentHasJustPlayed() {
        // The P2 matrix 0 1 0 0 marks slot 2, agreeing with OPPONENT PLAYED CARD, which gives slot
        // 2 and card 202.
        box.parsePlayBox(reply(BOX + "DECK P2 MATRIX\t0\t1\t0\t0\nOPPONENT PLAYED CARD\t2\t202\nEVOLUTIONS P1\t111\n"));

        Player player = box.getPlayer();
        Player opponent = box.getOpponent();
        assertEquals(104, (int) player.getPlayingDeck().getAttackSpell4().getId());
        assertEquals(151, (int) player.getPlayingDeck().getSupportSpell().getId());
        assertEquals(201, (int) opponent.getPlayingDeck().getAttackSpell1().getId());
        assertEquals(17, (int) player.getHealthPoint());
        assertEquals(5, (int) player.getPowerPoint());
        assertEquals(14, (int) opponent.getHealthPoint());
        assertEquals(3, (int) opponent.getPowerPoint());
        // The status line's third field says Bot, yet the login expected in this training duel is
        // Computer.
        assertEquals("Computer", opponent.getLogin());
        assertEquals("argent2-7", opponent.getGradeName());
        assertEquals(2, (int) box.getRndNoCheck());
        assertEquals("M7", box.getMatchId());
        assertEquals("D7", box.getDlci());
        assertEquals("result.php?dlci=D7", box.getResultLocation());
        assertEquals(2, (int) opponent.getPlayedCardSlot());
        assertEquals("its slot is spent", 202, (int) opponent.getPlayingDeckMatrix().getAttackSpell2().getId());
        assertEquals("the player's spent slot too", 101, (int) player.getPlayingDeckMatrix().getAttackSpell1().getId());
        // The evolutions owned are found under the card they evolve from, the card the player plays.
        assertEquals(111, (int) player.getEvolutions().get("101").get(0).getId());
    }

    @Test
    public void aResultFileTellsThePlayerByTheIdTheLoginGaveAndMarksTheSupportSpent() {
        // Both lines are all zero, and the P1 matrix in BOX leaves the support at 0, so the 151
        // support checked at the end can only come from the result file.
        box.parsePlayBox(reply(BOX + "DECK P2 MATRIX\t0\t0\t0\t0\nOPPONENT PLAYED CARD\t0\t0\n"));
        // The result entry whose id equals this value is expected as the player's; its XML name,
        // Unregistered, matches nothing set here.
        box.getPlayer().setUserId("42");

        // The id 42 entry has ppPlayed 4, damage 0 and card 101 with totPat 9 and support 151; the
        // id -1 entry has damage 3 and card 202.
        MoongaResult result = box.parseResultFile("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<moongaresult>"
                + "<dlinfo><roundno>1</roundno><dlid>D7</dlid><lastPlayDate>2013-01-01 12:00</lastPlayDate></dlinfo>"
                + "<players><player name=\"Computer\" id=\"-1\"><onTimeVariables><ppPlayed>1</ppPlayed></onTimeVariables>"
                + "<finalPlayerStatus><pv>17</pv><pp>6</pp><damage>3</damage></finalPlayerStatus></player>"
                + "<player name=\"Unregistered\" id=\"42\"><onTimeVariables><ppPlayed>4</ppPlayed></onTimeVariables>"
                + "<finalPlayerStatus><pv>20</pv><pp>3</pp><damage>0</damage></finalPlayerStatus></player></players>"
                + "<cards><card owner=\"-1\"><initialCardStatus><id>202</id><pat>4</pat><pdef>3</pdef><pdd>2</pdd></initialCardStatus>"
                + "<finalCardStatus><totPat>5</totPat><totPdef>4</totPdef><capacityTrigger>0</capacityTrigger>"
                + "<supportCard>0</supportCard><supportCardId>//</supportCardId></finalCardStatus></card>"
                + "<card owner=\"42\"><initialCardStatus><id>101</id><pat>5</pat><pdef>4</pdef><pdd>3</pdd></initialCardStatus>"
                + "<finalCardStatus><totPat>9</totPat><totPdef>8</totPdef><capacityTrigger>0</capacityTrigger>"
                + "<supportCard>1</supportCard><supportCardId>151</supportCardId></finalCardStatus></card></cards>"
                + "</moongaresult>\n");

        assertEquals("4", result.getPlayerResult().getOnTimePPlayed());
        assertEquals("0", result.getPlayerResult().getFinalDamage());
        assertEquals("9", result.getPlayerResult().getCardResult().getFinalTotPat());
        assertEquals("3", result.getOpponentResult().getFinalDamage());
        assertEquals("202", result.getOpponentResult().getCardResult().getInitialId());
        assertEquals(151, (int) box.getPlayer().getPlayingDeckMatrix().getSupportSpell().getId());
    }

    @Test
    public void theEndOfTheDuelIsTakenOnceAndWaitsForTheLastRoundOnlyAfterRoundFour() {
        // An end reply: NEW SCORE becomes the player's XP, the STATUS lines still update both
        // players, and each parse appends its own outcome word.
        String end = "RESULTS\nNEW SCORE\t130\nSTATUS P1\t14\t3\t0\t0\t0\nSTATUS P2\t6\t1\tBot\t0\t0\t0\tnone\t1000\t0\n";
        // Round 4 is where the duelEnded callback is held back for the last round; round 2 below
        // is an early end.
        box.setRndNoCheck(4);
        box.parsePlayBox(reply(end + "WIN\n"));
        box.parsePlayBox(reply(end + "LOSE\n"));
        // Runs the tasks posted to the main looper, so a duelEnded call posted there would be in
        // heard by now; its absence means it was withheld, not delayed.
        ShadowLooper.idleMainLooper();

        assertEquals(PlayBox.GameStatus.WIN, box.getDuelResult());
        assertEquals(130, (int) box.getPlayer().getPlayerXp());
        assertEquals(14, (int) box.getPlayer().getHealthPoint());
        assertEquals(1, (int) box.getOpponent().getPowerPoint());
        assertTrue(box.isDuelEnded());
        assertEquals(MoongaAPI.GameMode.NO_GAME, MoongaAPI.getInstance().getCurrentGameMode());
        assertFalse("the last round is shown before the result", heard.contains("duelEnded"));

        // After resetGame an outcome is taken again; before it, the LOSE parse left WIN in place.
        box.resetGame();
        box.setRndNoCheck(2);
        box.parsePlayBox(reply(end + "DRAW\n"));
        ShadowLooper.idleMainLooper();
        assertEquals(PlayBox.GameStatus.DRAW, box.getDuelResult());
        assertTrue("an early end shows the result at once", heard.contains("duelEnded"));
    }
}
