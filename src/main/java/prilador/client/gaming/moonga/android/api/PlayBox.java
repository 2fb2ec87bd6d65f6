/*
 * Keeps the client-side state of one duel in a single shared instance and fills it from server
 * responses. parsePlayDuel reads the reply to a play request into the game status and the player's
 * time. parsePlayBox reads either a full board update (decks, used slots, health and power of both
 * sides, round value, opponent's card) or, when a RESULTS group is present, the final outcome. The
 * callback objects react to finished API requests by switching on the current game status and
 * driving MoongaAPI and the DuelListener. A duel listener must be set before any callback or
 * disconnect method runs, since they call it without a null check.
 */
package prilador.client.gaming.moonga.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.functions.MoongaResponse;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.Collection;
import prilador.client.gaming.moonga.android.api.player.Player;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;
import prilador.client.gaming.moonga.android.api.result.ResultFileParser;
import prilador.client.gaming.moonga.android.duel.DuelListener;

/**
 * The basic PlayBox. It contains both player, opponent and also some useful
 * information..
 */
public class PlayBox {

    private static final String TAG = "PlayBox";
    /**
     * Created eagerly at class load. The private constructor also creates the local player, so
     * getPlayer is non-null from the start, while the opponent stays null until parsePlayBox or
     * newOpponent creates it.
     */
    private static final PlayBox INSTANCE = new PlayBox();

    /**
     * Header names of the parameter groups in a server response. Each parser reads values under
     * one of these headers in a fixed order, so the position of a value within its group gives its
     * meaning.
     */
    private static final String DECK_P1 = "DECK P1";
    private static final String DECK_P1_MATRIX = "DECK P1 MATRIX";
    private static final String DECK_P2 = "DECK P2";
    private static final String DECK_P2_MATRIX = "DECK P2 MATRIX";
    private static final String STATUS_P1 = "STATUS P1";
    private static final String STATUS_P2 = "STATUS P2";
    private static final String GAME_STATUS = "GAME STATUS";
    private static final String OPPONENT_PLAYED_CARD = "OPPONENT PLAYED CARD";
    private static final String RESULT_LOCATION = "RESULT LOCATION";
    private static final String RESULTS = "RESULTS";
    private static final String GAIN = "GAIN";
    private static final String NEW_SCORE = "NEW SCORE";
    private static String EVOLUTIONS_P1 = "EVOLUTIONS P1";

    /**
     * Reply to a play request that carries no new status code; parsePlayDuel leaves the game
     * status unchanged when it sees this value.
     */
    private static final String OK = "OK";

    /**
     * Game states exchanged with the server as numbers. WIN, LOSE and DRAW also serve as the duel
     * result, and parseResult looks up their enum names as headers in the response.
     */
    public static enum GameStatus {
        MUST_PLAY(1), WAIT(2), NOT_JOINED(3), JOINED(4), ABANDONNED(5), MATCH_ENDED(6), UNKNOWN(
                7), WIN(8), LOSE(9), DRAW(10), LEFT_GAME(11), DISCONNECTED(
                12), DEVICE_DISCONNECTED(13);

        /**
         * The value of the status
         */
        private int value;

        private GameStatus(final int value) {
            this.value = value;
        }

        /**
         * Return the enum value depending on the int value
         * 
         * @param value
         *            the int value
         * @return GameStatus
         */
        public static GameStatus getEnumValue(final int value) {
            // Linear scan over all constants. A number with no match, such as 0 or 14, maps to
            // UNKNOWN instead of throwing, so parsePlayDuel never receives null.
            for (GameStatus status : GameStatus.values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }

        /**
         * Return the int value of the enum
         * 
         * @return int the int value
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * The PlayBox has a Player instance
     */
    private Player player = null;

    /**
     * The PlayBox has a Player instance representing the opponent
     */
    private Player opponent = null;

    /**
     * The status of the duel
     */
    private GameStatus gameStatus = GameStatus.UNKNOWN;

    /**
     * The refresh time of the current player
     */
    private int refreshTime = 0;

    /**
     * The match id and dlci are the second and third GAME STATUS values of the latest board
     * update. resetGame clears the match id but not dlci.
     */
    private String matchId = "";
    private String dlci = "";
    /**
     * Remaining time of the local player, taken from the second value of a play reply.
     */
    private Integer playerTime = 0;
    private String resultLocation = "";
    /**
     * The first GAME STATUS value of each board update, with the previous one kept in
     * lastRndNoCheck. A change between the two triggers a result-file request. A value of 4 when
     * the final result arrives lets the result file be fetched instead of ending the duel at once.
     */
    private Integer rndNoCheck = 0;
    private Integer lastRndNoCheck = 0;
    /**
     * Starts at 90 and resetGame sets it back to 90; setPlayerTime copies the incoming time into
     * it only while it is 0.
     */
    private Integer maxPlayerTime = 90;
    private GameStatus duelResult = GameStatus.UNKNOWN;
    private String shopUrl = "";
    /**
     * -1 means not yet received. The first ELO values parsed from STATUS P1 and STATUS P2 are kept
     * for the rest of the duel, and later updates do not overwrite them.
     */
    private Integer eloWin = -1;
    private Integer eloLose = -1;
    /**
     * Receives every UI notification from the callbacks, endGame and the two disconnect methods.
     */
    private DuelListener duelListener = null;

    private Boolean isPlayedFirst = false;

    /**
     * Set by parsePlayBox when the final result arrives. A failed result-file request ends the
     * duel only while this is true, and resetGame does not clear it.
     */
    private boolean isDuelEnded = false;

    private Collection newBooster = new Collection();

    /**
     * Static method that allow access to th PlayBox
     * 
     * @return PlayBox the PlayBox
     */
    public static PlayBox getInstance() {
        return PlayBox.INSTANCE;
    }

    /**
     * Private for singleton
     */
    private PlayBox() {
        // Only the local player is built here; the opponent is created on the first board update.
        newPlayer();
    }

    /**
     * Set the game status to duel disconnected
     */
    public void duelDisconnected() {
        // Marks a lost session, which the callbacks do on NO_SESSION, then stops both the API's
        // game and the listener's. isDuelDisconnected reports this status afterwards.
        PlayBox.getInstance()
                .setGameStatus(PlayBox.GameStatus.DISCONNECTED);

        MoongaAPI.getInstance().stopGame();
        this.duelListener.stopGame();
    }

    /**
     * Set the game status to device disconnected
     */
    public void deviceDisconnected() {
        // Same sequence as duelDisconnected, run by the callbacks when a request ends with
        // EXCEPTION. It sets DEVICE_DISCONNECTED, the status that isDeviceDisconnected checks.
        PlayBox.getInstance().setGameStatus(
                PlayBox.GameStatus.DEVICE_DISCONNECTED);

        MoongaAPI.getInstance().stopGame();
        this.duelListener.stopGame();
    }

    /**
     * Parse the deck
     * 
     * @param server
     *            : the response from the server
     */
    private void parseDeck(final MoongaResponse server, final Player player,
            final String header) {
        // Reads card ids under the given header until the group returns null, placing each in the
        // next deck slot. At most five cards are kept. With ids a to f, a through e are placed, f
        // is read and dropped, and the method returns, leaving any further values unread.
        String cardId;
        int j = 0;
        while ((cardId = server.getNextParameter(header)) != null) {
            if (j++ < 5) {
                player.getPlayingDeck().setNextCard(
                        CardManager.getCard(Card.toIntegerId(cardId)));
            } else {
                return;
            }
        }
    }

    /**
     * Parse the deck matrix
     * 
     * @param server
     *            : the response from the server
     */
    private void parseDeckMatrixP1(final MoongaResponse server) {
        // Reads five flags in slot order: attack spells 1 to 4, then the support spell. A flag of
        // "1" copies the deck's card into the same matrix slot, marking it as used; any other
        // value leaves the slot alone, and this method never clears a slot. All five values must
        // be present.
        if (server.getNextParameter(PlayBox.DECK_P1_MATRIX).compareTo("1") == 0) {
            player.getPlayingDeckMatrix().setAttackSpell1(
                    player.getPlayingDeck().getAttackSpell1());
        }
        if (server.getNextParameter(PlayBox.DECK_P1_MATRIX).compareTo("1") == 0) {
            player.getPlayingDeckMatrix().setAttackSpell2(
                    player.getPlayingDeck().getAttackSpell2());
        }
        if (server.getNextParameter(PlayBox.DECK_P1_MATRIX).compareTo("1") == 0) {
            player.getPlayingDeckMatrix().setAttackSpell3(
                    player.getPlayingDeck().getAttackSpell3());
        }
        if (server.getNextParameter(PlayBox.DECK_P1_MATRIX).compareTo("1") == 0) {
            player.getPlayingDeckMatrix().setAttackSpell4(
                    player.getPlayingDeck().getAttackSpell4());
        }
        if (server.getNextParameter(PlayBox.DECK_P1_MATRIX).compareTo("1") == 0) {
            player.getPlayingDeckMatrix().setSupportSpell(
                    player.getPlayingDeck().getSupportSpell());
        }
    }

    /**
     * Parse the deck matrix from opponent
     * 
     * @param server
     *            : the response from the server
     */
    private void parseDeckMatrixP2(final MoongaResponse server) {
        // Only four flags are read for the opponent, with no support spell.
        final String slot1 = server.getNextParameter(PlayBox.DECK_P2_MATRIX);

        /* Reset player's card played for animation */
        opponent.setPlayerPlayedCard(CardManager
                .getCard(Card.EMPTY_CARD));

        // A slot counts as newly played only when its flag is "1" and the matrix does not already
        // hold the deck's card, so a slot reported again in a later update does not replay its
        // animation. When several slots are new in one update, the last one checked becomes the
        // played card. When none is new, the empty card set above remains.
        if (slot1.compareTo("1") == 0
                && !opponent.getPlayingDeckMatrix().getAttackSpell1()
                        .equals(opponent.getPlayingDeck().getAttackSpell1())) {
            opponent.getPlayingDeckMatrix().setAttackSpell1(
                    opponent.getPlayingDeck().getAttackSpell1());
            opponent.setPlayerPlayedCard(opponent.getPlayingDeck()
                    .getAttackSpell1());
        }
        if (server.getNextParameter(PlayBox.DECK_P2_MATRIX).compareTo("1") == 0
                && !opponent.getPlayingDeckMatrix().getAttackSpell2()
                        .equals(opponent.getPlayingDeck().getAttackSpell2())) {
            opponent.getPlayingDeckMatrix().setAttackSpell2(
                    opponent.getPlayingDeck().getAttackSpell2());
            opponent.setPlayerPlayedCard(opponent.getPlayingDeck()
                    .getAttackSpell2());
        }
        if (server.getNextParameter(PlayBox.DECK_P2_MATRIX).compareTo("1") == 0
                && !opponent.getPlayingDeckMatrix().getAttackSpell3()
                        .equals(opponent.getPlayingDeck().getAttackSpell3())) {
            opponent.getPlayingDeckMatrix().setAttackSpell3(
                    opponent.getPlayingDeck().getAttackSpell3());
            opponent.setPlayerPlayedCard(opponent.getPlayingDeck()
                    .getAttackSpell3());
        }
        if (server.getNextParameter(PlayBox.DECK_P2_MATRIX).compareTo("1") == 0
                && !opponent.getPlayingDeckMatrix().getAttackSpell4()
                        .equals(opponent.getPlayingDeck().getAttackSpell4())) {
            opponent.getPlayingDeckMatrix().setAttackSpell4(
                    opponent.getPlayingDeck().getAttackSpell4());
            opponent.setPlayerPlayedCard(opponent.getPlayingDeck()
                    .getAttackSpell4());
        }
    }

    /**
     * Parse the status of the self-player: Health Power Level
     * 
     * @param server
     *            : the response from the server
     */
    private void parseStatusP1(final MoongaResponse server) {
        // Values in order: health, power, two ignored values, then the ELO gain for a win. Health
        // and power must be numeric. The fifth value may be missing, and it is stored only while
        // eloWin is still -1.
        String res = server.getNextParameter(PlayBox.STATUS_P1);
        player.setHealthPoint(Integer.parseInt(res));
        res = server.getNextParameter(PlayBox.STATUS_P1);
        player.setPowerPoint(Integer.parseInt(res));
        server.getNextParameter(PlayBox.STATUS_P1);
        server.getNextParameter(PlayBox.STATUS_P1);
        res = server.getNextParameter(PlayBox.STATUS_P1); // ELO point win
        if (eloWin < 0 && res != null) {
            eloWin = Integer.parseInt(res);
        }
    }

    /**
     * Parse the String with status of the opponent-player: Health Power Level
     * Login ... grade-name ELO-Points ELO-lose
     * 
     * @param server
     *            : the response from the server
     */
    private void parseStatusP2(final Context context,
            final MoongaResponse server, final boolean isFinal) {

        // Values in order: health, power, login, four more values of which only the last becomes
        // the grade name, ELO points, then the ELO loss.
        String res = server.getNextParameter(PlayBox.STATUS_P2);
        opponent.setHealthPoint(Integer.parseInt(res));

        res = server.getNextParameter(PlayBox.STATUS_P2);
        opponent.setPowerPoint(Integer.parseInt(res));

        res = server.getNextParameter(PlayBox.STATUS_P2);

        // On the final result the login is not overwritten, so the name shown during the duel
        // stays. In training mode the opponent is given the localized computer string instead of
        // the server's value.
        if (!isFinal) {
            if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.TRAINING) {
                opponent.setLogin(AndroidResources.getString(Application.getAppContext().getResources(),
                        R.string.computer));
            } else {
                opponent.setLogin(res);
            }
        }

        // Each pass overwrites res, so the grade name is the seventh value of the group; values
        // four to six are read only to move past them.
        for (int i = 0; i < 4; i++) {
            res = server.getNextParameter(PlayBox.STATUS_P2);
        }
        opponent.setGradeName(res);

        res = server.getNextParameter(PlayBox.STATUS_P2); // ELO point

        // ELO points may be absent, in which case the previous value stays.
        if (res != null) {
            opponent.setEloPoints(Integer.parseInt(res));
        }

        res = server.getNextParameter(PlayBox.STATUS_P2); // ELO point lose
        // Latched like eloWin: the value from the first update that carries it is kept until
        // resetGame.
        if (eloLose < 0 && res != null) {
            eloLose = Integer.parseInt(res);
        }

    }

    /**
     * Parse the result of a duel
     * 
     * @param server
     *            : the response from the server
     */
    public void parseResult(final MoongaResponse server) {

        // Set game status
        if (server.has(GameStatus.WIN.toString())) {
            // Headers are checked in the order WIN, LOSE, DRAW, and the first one present sets
            // both the duel result and the game status. When none is present both stay as they
            // were, so the duel result can remain UNKNOWN.
            this.setDuelResult(GameStatus.WIN);
            this.setGameStatus(GameStatus.WIN);
        } else {
            if (server.has(GameStatus.LOSE.toString())) {
                this.setDuelResult(GameStatus.LOSE);
                this.setGameStatus(GameStatus.LOSE);
            } else {
                if (server.has(GameStatus.DRAW.toString())) {
                    this.setDuelResult(GameStatus.DRAW);
                    this.setGameStatus(GameStatus.DRAW);
                }
            }
        }

        // Set new score
        try {
            // The new score is optional. A non-numeric value is only logged, and the player's XP
            // keeps its old value.
            if (server.has(PlayBox.NEW_SCORE)) {
                getPlayer().setPlayerXp(
                        Integer.parseInt(server.getNextParameter(
                                PlayBox.NEW_SCORE)));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Unable to parse score value");
        }
    }

    /**
     * Parse the entire PlayBox
     * 
     * @param server
     *            the server
     */
    public void parsePlayBox(final MoongaResponse server) {
        // Created on the first update, because the constructor builds only the local player.
        if (opponent == null) {
            newOpponent();
        }

        if (server.has(PlayBox.RESULTS)) { /* Result */

            // The result is handled once per duel: parseResult sets the duel result, so later
            // RESULTS responses skip this block until resetGame sets it back to UNKNOWN.
            if (PlayBox.getInstance().getDuelResult() == GameStatus.UNKNOWN) {
                // Trailing
                this.parseResult(server);
                // The game is stopped and the duel flagged as ended before the result file is
                // requested; the failure path of getResultFileResult relies on that flag.
                MoongaAPI.getInstance().stopGame();

                PlayBox.getInstance().duelEnded(true);

                // Status P1
                this.parseStatusP1(server);

                // Status P2
                this.parseStatusP2(MoongaAPI.getInstance()
                        .getCurrentActivity(), server, true);

                // No result file with technical defeat
                if (getRndNoCheck() == 4
                        && !MoongaAPI.getInstance().isConcedeGame()
                        && (PlayBox.getInstance().getGameStatus() != GameStatus.ABANDONNED)) {
                    // The result file is fetched only when the round value is 4, the player did
                    // not concede and the status is not ABANDONNED; its callback then plays the
                    // animation. In every other case the duel ends straight away through endGame.
                    MoongaAPI.getInstance().getResultFile(getResultFileResult);
                } else {
                    PlayBox.getInstance().endGame();
                }
            }

        } else { /* Other */

            // Deck
            parseDeck(server, player, PlayBox.DECK_P1);
            // Both decks are parsed before the matrices, because the matrix parsers copy cards out
            // of the playing decks.
            parseDeck(server, opponent, PlayBox.DECK_P2);

            // Deck matrix
            parseDeckMatrixP1(server);
            parseDeckMatrixP2(server);

            // Status P1
            parseStatusP1(server);

            // Status P2
            parseStatusP2(MoongaAPI.getInstance().getCurrentActivity(),
                    server, false);

            // Game status
            String res = server.getNextParameter(PlayBox.GAME_STATUS);
            // The old value is saved before the new one overwrites it, so the two can be compared
            // further down.
            setLastRndNoCheck(getRndNoCheck());
            setRndNoCheck(Integer.parseInt(res));

            // Second and third GAME STATUS values.
            setMatchId(server.getNextParameter(PlayBox.GAME_STATUS));
            setDlci(server.getNextParameter(PlayBox.GAME_STATUS));

            // Opponent played card
            server.getNextParameter(PlayBox.OPPONENT_PLAYED_CARD);
            // The first OPPONENT PLAYED CARD value is always skipped. The second is read only when
            // it is the local player's turn, and it then replaces the card chosen by
            // parseDeckMatrixP2.
            if (this.getGameStatus() == GameStatus.MUST_PLAY) {
                res = server.getNextParameter(
                        PlayBox.OPPONENT_PLAYED_CARD);
                opponent.setPlayerPlayedCard(CardManager
                        .getCard(Card.toIntegerId(res)));
            }

            // Result location
            res = server.getNextParameter(PlayBox.RESULT_LOCATION);
            setResultLocation(res);

            // A result file is requested whenever the round value changes, except on the change
            // from 0 to 1. Traced: last 0 and now 1 fails the first clause, so no request; last 1
            // and now 2 requests; last 2 and now 2 does not; last 0 and now 2 requests. The
            // intValue calls compare numbers rather than Integer objects.
            if ((PlayBox.getInstance().getLastRndNoCheck() != 0 || PlayBox
                    .getInstance().getRndNoCheck() != 1)
                    && (PlayBox.getInstance().getLastRndNoCheck().intValue() != PlayBox
                            .getInstance().getRndNoCheck().intValue())) {
                MoongaAPI.getInstance().getResultFile(getResultFileResult);
            }

            // P1 evolutions
            if (server.has(EVOLUTIONS_P1)) {
                parseEvolutionsP1(server);
            }
        }
    }

    /**
     * Parses the evolutions of the player player with the following patterns:
     * <ul>
     * <li><predecessor1>, <predecessor2></li>
     * </ul>
     * 
     * @param server
     *            the server response
     */
    private void parseEvolutionsP1(final MoongaResponse server) {

        // Each EVOLUTIONS P1 value is one comma-separated group of card ids. For "12,,34" the
        // empty entry is skipped and cards 12 and 34 are listed. The key passed to setEvolutions
        // is the first non-null evolveFrom among the cards, which is card 12's if it has one. A
        // group with no ids is stored with a null key and an empty list.
        String nextParameter;
        String[] evolutions;
        String evolveFrom;
        List<Card> evolutionList;

        while ((nextParameter = server.getNextParameter(EVOLUTIONS_P1)) != null) {

            // Parse evolutions
            evolutionList = new ArrayList<Card>();
            evolutions = nextParameter.split(",");
            evolveFrom = null;
            for (int i = 0; i < evolutions.length; i++) {

                if (!evolutions[i].trim().equals("")) {
                    final Card card = CardManager.getCard(Integer
                            .parseInt(evolutions[i]));

                    if (evolveFrom == null) {
                        evolveFrom = card.getEvolveFrom();
                    }

                    evolutionList.add(card);
                }
            }

            player.setEvolutions(evolveFrom, evolutionList);
        }
    }

    /**
     * Method used when creating a new games
     * 
     * @param server
     *            the response
     */
    public void parsePlayDuel(final MoongaResponse server) {
        // The first unnamed parameter is the reply to the play request; null or "vide" means there
        // is nothing to read. "OK" keeps the current game status. Any other value must be a number
        // that getEnumValue maps, so "2" sets WAIT and "99" sets UNKNOWN.
        String res = server.getNextParameter();
        // Check if response is OK after PLAY
        if (res != null && res.compareTo("vide") != 0) {
            if (res.compareTo(PlayBox.OK) != 0) {
                PlayBox.getInstance().setGameStatus(
                        GameStatus.getEnumValue(Integer.parseInt(res)));
            }
            res = server.getNextParameter();
            // The second value becomes the remaining player time unless it begins with "DI" or
            // equals "CONCEDED". Otherwise it must parse as an integer.
            if ((res != null)
                    && (!res.startsWith("DI") && !res.equals("CONCEDED"))) {
                PlayBox.getInstance().setPlayerTime(Integer.parseInt(res));
            }

            Log.i(TAG, this.toString());
        }
    }

    /**
     * Return the player of the PlayBox
     * 
     * @return Player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Create a new Player for the PlayBox
     */
    public void newPlayer() {
        player = new Player();
    }

    /**
     * Create a new Opponent
     */
    public void newOpponent() {
        opponent = new Player();
    }

    /**
     * Return the opponent of the PlayBox
     * 
     * @return Player
     */
    public Player getOpponent() {
        return opponent;
    }

    /**
     * Specify the opponent of the PlayBox
     * 
     * @param opponent
     *            the opponent
     */
    public void setOpponent(final Player opponent) {
        this.opponent = opponent;
    }

    /**
     * Return the game status of the PlayBox
     * 
     * @return GameStatus
     */
    public GameStatus getGameStatus() {
        synchronized (gameStatus) {
            return gameStatus;
        }
    }

    /**
     * Set the game status of the PlayBox
     * 
     * @param gameStatus
     *            the game status
     */
    public void setGameStatus(final GameStatus gameStatus) {
        synchronized (this.gameStatus) {
            this.gameStatus = gameStatus;
        }
    }

    /**
     * Return the refresh time
     * 
     * @return int
     */
    public int getRefreshTime() {
        return refreshTime;
    }

    /**
     * Set the refresh time
     * 
     * @param refreshTime
     *            the refresh time
     */
    public void setRefreshTime(final int refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * @return the match identifier
     */
    public String getMatchId() {
        return matchId;
    }

    /**
     * @param gameId
     *            the match identifier
     */
    public void setMatchId(final String gameId) {
        this.matchId = gameId;
    }

    /**
     * @return the dlci
     */
    public String getDlci() {
        return dlci;
    }

    /**
     * @param dlci
     *            the dlci to set
     */
    public void setDlci(final String dlci) {
        this.dlci = dlci;
    }

    /**
     * Return the time of the self-player
     * 
     * @return Integer
     */
    public Integer getPlayerTime() {
        synchronized (playerTime) {
            return playerTime;
        }
    }

    /**
     * Set the time of the self-player
     * 
     * @param playerTime
     *            the time
     */
    public void setPlayerTime(final Integer playerTime) {
        synchronized (this.playerTime) {
            // The incoming time also becomes the maximum only while the maximum is 0. Because the
            // default and reset value is 90, the maximum otherwise stays at 90 or at whatever
            // setMaxPlayerTime last set.
            if (maxPlayerTime == 0) {
                setMaxPlayerTime(playerTime);
            }
            this.playerTime = playerTime;
        }
    }

    /**
     * Return the result location
     * 
     * @return String
     */
    public String getResultLocation() {
        synchronized (resultLocation) {
            return resultLocation;
        }
    }

    /**
     * Set the result location
     * 
     * @param resultLocation
     *            the result location
     */
    public void setResultLocation(final String resultLocation) {
        synchronized (this.resultLocation) {
            this.resultLocation = resultLocation;
        }
    }

    /**
     * @return the rndNoCheck
     */
    public Integer getRndNoCheck() {
        synchronized (rndNoCheck) {
            return rndNoCheck;
        }
    }

    /**
     * @param rndNoCheck
     *            the rndNoCheck to set
     */
    public void setRndNoCheck(final Integer rndNoCheck) {
        synchronized (this.rndNoCheck) {
            this.rndNoCheck = rndNoCheck;
        }
    }

    @Override
    public String toString() {
        // Builds a multi-line dump using the same header names as the response, and skips the
        // opponent lines while no opponent exists. GAME STATUS appears twice: first with the round
        // value, match id, dlci and time, then with the enum status.
        String res = "PlayBox\n";
        res += "DECK P1  " + getPlayer().getPlayingDeck() + "\n";
        if (getOpponent() != null) {
            res += "DECK P2  " + getOpponent().getPlayingDeck() + "\n";
        }
        res += "DECK P1 MATRIX  " + getPlayer().getPlayingDeckMatrix() + "\n";
        if (getOpponent() != null) {
            res += "DECK P2 MATRIX  " + getOpponent().getPlayingDeckMatrix()
                    + "\n";
        }
        res += "STATUS P1  " + getPlayer().getHealthPoint() + "  "
                + getPlayer().getPowerPoint() + "  " + getPlayer().getLogin()
                + "\n";
        if (getOpponent() != null) {
            res += "STATUS P2  " + getOpponent().getHealthPoint() + "  "
                    + getOpponent().getPowerPoint() + "  "
                    + getOpponent().getLogin() + "\n";
        }
        res += "GAME STATUS  " + getRndNoCheck() + "  " + getMatchId() + "  "
                + getDlci() + "  " + getPlayerTime() + "\n";
        if (getOpponent() != null) {
            res += "OPPONENT PLAYED CARD  "
                    + getOpponent().getPlayedCardSlot() + "  "
                    + getOpponent().getPlayedCard() + "\n";
        }
        res += "RESULT LOCATION  " + getResultLocation() + "\n";
        res += "GAME STATUS  " + PlayBox.getInstance().getGameStatus() + "\n";
        return res;
    }

    // Listeners

    private MoongaFunctionResult playDuelResult = new MoongaFunctionResult() {

        // Runs after a play request and switches on the current game status. While the duel is
        // running (WAIT, JOINED) or has just finished (ABANDONNED, MATCH_ENDED) it asks the engine
        // for the next update, and finished states first stop the game. In MUST_PLAY the engine is
        // queried only in online play, but the player's time is always refreshed.
        @Override
        public void functionSucceeded(final MoongaStatus result) {

            switch (PlayBox.getInstance().getGameStatus()) {
            case MUST_PLAY:

                if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.ONLINE_PLAY) {
                    MoongaAPI.getInstance().engineGame();
                }

                PlayBox.this.duelListener.refreshPlayerTime();
                break;

            case WAIT:
                PlayBox.this.duelListener.refreshPlayerTime();
                MoongaAPI.getInstance().engineGame();
                break;

            case JOINED:
                MoongaAPI.getInstance().engineGame();
                break;

            case ABANDONNED:
                MoongaAPI.getInstance().stopGame();
                MoongaAPI.getInstance().engineGame();
                break;

            case MATCH_ENDED:
                MoongaAPI.getInstance().stopGame();
                MoongaAPI.getInstance().engineGame();
                break;

            default:
                break;
            }
        }

        @Override
        public void functionFailed(final MoongaStatus result) {
            // NO_SESSION and EXCEPTION map to the two disconnect states. Any other failure code is
            // ignored, and the duel keeps its status.
            if (result.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION) {
                PlayBox.getInstance().duelDisconnected();
            }
            if (result.getStatusCode() == MoongaStatus.StatusCode.EXCEPTION) {
                PlayBox.getInstance().deviceDisconnected();
            }
        }
    };

    /**
     * @return the IMoongaFunctionListener
     */
    public MoongaFunctionResult getPlayDuelResult() {
        return playDuelResult;
    }

    /* engineGameResult */

    private MoongaFunctionResult engineGameResult = new MoongaFunctionResult() {

        // Every successful engine update first refreshes the listener's state and display. The
        // game status then picks the turn notification: MUST_PLAY tells the player to play and
        // shows the opponent's move, WAIT shows the waiting state, and LEFT_GAME stops the game
        // before notifying. Other statuses get only the refresh.
        @Override
        public void functionSucceeded(final MoongaStatus result) {

            PlayBox.this.duelListener.engineGameUpdate();
            PlayBox.this.duelListener.refreshDisplay();

            switch (PlayBox.getInstance().getGameStatus()) {
            case MUST_PLAY:
                PlayBox.this.duelListener.mustPlay();
                PlayBox.this.duelListener.opponentHasPlayed();
                break;

            case WAIT:
                PlayBox.this.duelListener.waitOpponent();
                break;

            case LEFT_GAME:
                MoongaAPI.getInstance().stopGame();
                PlayBox.this.duelListener.leftGame();
                break;

            default:
                break;
            }
        }

        @Override
        public void functionFailed(final MoongaStatus result) {
            // Same failure handling as the play callback.
            if (result.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION) {
                PlayBox.getInstance().duelDisconnected();
            }
            if (result.getStatusCode() == MoongaStatus.StatusCode.EXCEPTION) {
                PlayBox.getInstance().deviceDisconnected();
            }
        }
    };

    /**
     * @return the IMoongaFunctionListener
     */
    public MoongaFunctionResult getEngineGameResult() {
        return engineGameResult;
    }

    /**
     * @return the maxPlayerTime
     */
    public Integer getMaxPlayerTime() {
        synchronized (maxPlayerTime) {
            return maxPlayerTime;
        }
    }

    /**
     * @param maxPlayerTime
     *            the maxPlayerTime to set
     */
    public void setMaxPlayerTime(final Integer maxPlayerTime) {
        synchronized (this.maxPlayerTime) {
            this.maxPlayerTime = maxPlayerTime;
        }
    }

    /**
     * @param duelResult
     *            the duelResult to set
     */
    public void setDuelResult(final GameStatus duelResult) {
        synchronized (this.duelResult) {
            this.duelResult = duelResult;
        }
    }

    /**
     * @return the duelResult
     */
    public GameStatus getDuelResult() {
        synchronized (duelResult) {
            return duelResult;
        }
    }

    /**
     * The listener to check the GetResultFile method
     */
    private MoongaFunctionResult getResultFileResult = new MoongaFunctionResult() {

        @Override
        public void functionSucceeded(final MoongaStatus result) {
            // The parsed result travels in the status under the key "MoongaResult". In online play
            // or with no game mode, the listener is told the duel goes on to its next round, or
            // that it ended if the player conceded. In other modes, such as training, neither call
            // is made. The animation is played in every case, after that notification.
            final MoongaResult moongaResult = (MoongaResult) result
                    .getParameter("MoongaResult");

            if (MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.ONLINE_PLAY
                    || MoongaAPI.getInstance().getCurrentGameMode() == MoongaAPI.GameMode.NO_GAME) {
                if (!MoongaAPI.getInstance().isConcedeGame()) {
                    PlayBox.this.duelListener.duelRounding();
                } else {
                    PlayBox.this.duelListener.duelEnded();
                }
            }
            PlayBox.this.duelListener.playAnimation(moongaResult);
        }

        // A failed result file brings no animation. Only after the duel's final result does it
        // still end the duel, as a technical defeat without a result file does.
        @Override
        public void functionFailed(final MoongaStatus result) {
            if (isDuelEnded()) {
                endGame();
            }
        }
    };

    /**
     * The listener to check the SendScore method
     */
    private MoongaFunctionResult sendScoreResult = new MoongaFunctionResult() {

        // Only logs the outcome of a score submission and changes no state.
        @Override
        public void functionSucceeded(final MoongaStatus result) {
            Log.i(TAG, "Send score success");
        }

        @Override
        public void functionFailed(final MoongaStatus result) {
            Log.e(TAG, "Send score error: " + result.toString());
        }
    };

    /**
     * Reset all information of the game to play a new game.
     */
    public void resetGame() {
        // The opponent is reset and then replaced by a new instance, while the local player is
        // reset in place. Fields not restored here include dlci, lastRndNoCheck, isPlayedFirst,
        // the duel-ended flag, the booster, shopUrl and refreshTime.
        if (opponent != null) {
            opponent.resetGame();
            newOpponent();
        }

        player.resetGame();

        gameStatus = GameStatus.UNKNOWN;
        matchId = "";
        rndNoCheck = 0;
        playerTime = 0;
        resultLocation = "";
        rndNoCheck = 0;
        maxPlayerTime = 90;
        duelResult = GameStatus.UNKNOWN;
        // Back to -1 so the next duel latches fresh ELO values.
        eloWin = -1;
        eloLose = -1;
    }

    /**
     * @return the lastRndNoCheck
     */
    public Integer getLastRndNoCheck() {
        synchronized (lastRndNoCheck) {
            return lastRndNoCheck;
        }
    }

    /**
     * @param lastRndNoCheck
     *            the lastRndNoCheck to set
     */
    public void setLastRndNoCheck(final Integer lastRndNoCheck) {
        synchronized (this.lastRndNoCheck) {
            this.lastRndNoCheck = lastRndNoCheck;
        }
    }

    /**
     * Parses the content of the result file provided as parameter.
     * 
     * @param resultFileContent
     *            the result file content.
     * @return the duel result parsed from the result file.
     */
    public MoongaResult parseResultFile(final String resultFileContent) {
        // A new ResultFileParser is used on each call. When the final support card flag is "1",
        // the support spell is copied into the matrix, matching the fifth flag of
        // parseDeckMatrixP1. The parser's result is returned as is, even when it is null.
        final ResultFileParser parser = new ResultFileParser();
        final MoongaResult result = parser.parse(resultFileContent);

        if ((result != null) && (result.getPlayerResult() != null)
                && (result.getPlayerResult().getCardResult() != null)
                && (result.getPlayerResult().getCardResult().getFinalSuppCard() != null)
                && (result.getPlayerResult().getCardResult().getFinalSuppCard()
                        .compareTo("1") == 0)) {
            PlayBox.getInstance().getPlayer().getPlayingDeckMatrix()
                    .setSupportSpell(
                            PlayBox.getInstance().getPlayer()
                                    .getPlayingDeck().getSupportSpell());
        }
        return result;
    }

    /**
     * @return the isPlayedFirst
     */
    public Boolean getIsPlayedFirst() {
        synchronized (isPlayedFirst) {
            return isPlayedFirst;
        }
    }

    /**
     * @param isPlayedFirst
     *            the isPlayedFirst to set
     */
    public void setIsPlayedFirst(final Boolean isPlayedFirst) {
        synchronized (this.isPlayedFirst) {
            this.isPlayedFirst = isPlayedFirst;
        }
    }

    /**
     * @return the newBooster
     */
    public Collection getNewBooster() {
        synchronized (newBooster) {
            return newBooster;
        }
    }

    /**
     * @param newBooster
     *            the newBooster to set
     */
    public void setNewBooster(final Collection newBooster) {
        synchronized (this.newBooster) {
            this.newBooster = newBooster;
        }
    }

    /**
     * @return boolean disconnected
     */
    public boolean isDuelDisconnected() {
        return PlayBox.getInstance().getGameStatus() == GameStatus.DISCONNECTED;
    }

    /**
     * @return boolean disconnected
     */
    public boolean isDeviceDisconnected() {
        return PlayBox.getInstance().getGameStatus() == GameStatus.DEVICE_DISCONNECTED;
    }

    /**
     * @return the shopUrl
     */
    public String getShopUrl() {
        return shopUrl;
    }

    /**
     * @param shopUrl
     *            the shopUrl to set
     */
    public void setShopUrl(final String shopUrl) {
        this.shopUrl = shopUrl;
    }

    /**
     * @return the eloWin
     */
    public Integer getEloWin() {
        return eloWin;
    }

    /**
     * @return the eloLose
     */
    public Integer getEloLose() {
        return eloLose;
    }

    /**
     * @return whether the duel has ended
     */
    public boolean isDuelEnded() {
        return this.isDuelEnded;
    }

    /**
     * @param isDuelEnded
     *            the isDuelEnded to set
     */
    public void duelEnded(final boolean isDuelEnded) {
        // The shown code sets this to true only when the final result is parsed.
        this.isDuelEnded = isDuelEnded;
    }

    public void startGame() {
        MoongaAPI.getInstance().startGameTask();
    }

    public void endGame() {
        // The listener call is queued on the API's handler instead of running on the calling
        // thread, so parsers and callbacks can end the duel and the notification runs later
        // through that handler.
        MoongaAPI.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                PlayBox.this.duelListener.duelEnded();
            }
        });
    }

    public DuelListener getDuelListener() {
        return duelListener;
    }

    public void setDuelListener(final DuelListener duelListener) {
        this.duelListener = duelListener;
    }

}
