/*
 * Holds one duel's outcome as plain strings plus two ResultPlayer records, one for the player and
 * one for the opponent. The constructor fills both records with fresh ResultPlayer objects, so
 * their getters return non-null until a setter passes null, while round, duel id and last play
 * date stay null until set.
 */
package prilador.client.gaming.moonga.android.api.result;

public class MoongaResult {
    public static final String TAG = "MoongaResult";

    private ResultPlayer playerResult = null;
    private ResultPlayer opponentResult = null;

    private String roundNo = null;
    private String duelId = null;
    private String lastPlayDate = null;

    public MoongaResult() {
        newPlayerResult();
        newOpponentResult();
    }

    /**
     * Replaces the opponent record with an empty one, dropping whatever was held in the previous
     * object.
     */
    public void newOpponentResult() {
        opponentResult = new ResultPlayer();
    }

    public void newPlayerResult() {
        playerResult = new ResultPlayer();
    }

    public void setRoundNo(String s) {
        roundNo = s;
    }
    
    public String getRoundNo() {
        return roundNo;
    }

    public void setDuelId(String s) {
        duelId = s;
    }
    
    public String getDuelId() {
        return duelId;
    }

    public void setLastPlayDate(String s) {
        lastPlayDate = s;
    }

    public String getLastPlayDate() {
        return lastPlayDate;
    }

    public void setPlayerResult(ResultPlayer o) {
        playerResult = o;
    }
    
    public ResultPlayer getPlayerResult() {
        return playerResult;
    }

    public void setOpponentResult(ResultPlayer o) {
        opponentResult = o;
    }
    
    public ResultPlayer getOpponentResult() {
        return opponentResult;
    }
}
