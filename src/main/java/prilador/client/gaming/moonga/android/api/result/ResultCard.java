/*
 * Records one card's state in a duel result as two groups of string fields, an initial group and a
 * final group, tied to a player id. Every field starts null and changes only through its own
 * setter; nothing is parsed, checked or derived here, so numbers and flags keep whatever text the
 * caller stores. Several names appear in both groups, such as id, cast cost and support card, so
 * the same card can be compared at the start and at the end.
 */
package prilador.client.gaming.moonga.android.api.result;

public class ResultCard {
    public static final String TAG = "ResultCard";

    private String playerId = null;

    /**
     * Flag kept as text, so callers compare strings rather than booleans, and null means it was
     * never set.
     */
    private String initialIsAborted = null;
    private String initialId = null;
    private String initialPat = null;
    private String initialPdef = null;
    private String initialPdd = null;
    private String initialCastCost = null;
    private String initialSuppCard = null;
    private String initialSuppCardId = null;

    /**
     * Start of the final group; each field mirrors its initial counterpart where one exists, but
     * the two sides are set independently, so one may be filled while the other stays null.
     */
    private String finalId = null;
    private String finalPat = null;
    private String finalPdef = null;
    private String finalPdd = null;
    /**
     * The two total fields and the two flags below have no initial counterpart, so they only
     * describe the card's final state.
     */
    private String finalTotPat = null;
    private String finalTotPdef = null;
    private String finalIsAtPassed = null;
    private String finalIsELAffinity = null;
    private String finalCastCost = null;
    /**
     * Kept with the final fields but named without a prefix, and its getter and setter use that
     * same plain name.
     */
    private String capacityTrigger  = null;
    private String finalSuppCard = null;
    private String finalSuppCardId = null;
    private String finalEvolveToLevel = null;
    
    /**
     * These two evolve values follow the same rule as the other final fields: plain text, null
     * until set.
     */
    private String finalEvolveFromCard = null;
    private String finalEvolvePath = null;

    /**
     * Calls only the Object constructor, so every field stays at its declared null.
     */
    public ResultCard() {
        super();
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String s) {
        playerId = s;
    }

    public String getInitialId() {
        return initialId;
    }

    public void setInitialId(String s) {
        initialId = s;
    }

    public String getInitialPat() {
        return initialPat;
    }
    
    public void setInitialPat(String s) {
        initialPat = s;
    }

    public String getInitialPdef() {
        return initialPdef;
    }
    
    public void setInitialPdef(String s) {
        initialPdef = s;
    }

    public String getInitialPdd() {
        return initialPdd;
    }
    
    public void setInitialPdd(String s) {
        initialPdd = s;
    }

    public String getInitialCastCost() {
        return initialCastCost;
    }
    
    public void setInitialCastCost(String s) {
        initialCastCost = s;
    }

    public String getInitialSuppCard() {
        return initialSuppCard;
    }
    
    public void setInitialSuppCard(String s) {
        initialSuppCard = s;
    }

    public String getInitialSuppCardId() {
        return initialSuppCardId;
    }
    
    public void setInitialSuppCardId(String s) {
        initialSuppCardId = s;
    }
    
    public String getFinalId() {
        return finalId;
    }

    public void setFinalId(String s) {
        finalId = s;
    }
    
    public String getFinalPat() {
        return finalPat;
    }
    
    public void setFinalPat(String s) {
        finalPat = s;
    }

    public String getFinalPdef() {
        return finalPdef;
    }
    
    public void setFinalPdef(String s) {
        finalPdef = s;
    }

    public String getFinalPdd() {
        return finalPdd;
    }
    
    public void setFinalPdd(String s) {
        finalPdd = s;
    }

    public String getFinalTotPat() {
        return finalTotPat;
    }
    
    public void setFinalTotPat(String s) {
        finalTotPat = s;
    }

    public String getFinalTotPdef() {
        return finalTotPdef;
    }
    
    public void setFinalTotPdef(String s) {
        finalTotPdef = s;
    }

    public String getFinalIsAtPassed() {
        return finalIsAtPassed;
    }
    
    public void setFinalIsAtPassed(String s) {
        finalIsAtPassed = s;
    }

    public String getFinalIsELAffinity() {
        return finalIsELAffinity;
    }
    
    public void setFinalIsELAffinity(String s) {
        finalIsELAffinity = s;
    }

    public String getFinalCastCost() {
        return finalCastCost;
    }

    public void setFinalCastCost(String s) {
        finalCastCost = s;
    } 
    
    public String getFinalSuppCard() {
        return finalSuppCard;
    }

    public void setFinalSuppCard(String s) {
        finalSuppCard = s;
    } 
    
    public String getFinalSuppCardId() {
        return finalSuppCardId;
    }

    public void setFinalSuppCardId(String s) {
        finalSuppCardId = s;
    } 
    
    /**
     * Although placed after the final accessors, this pair reads and writes the initial abort
     * flag.
     */
    public String getInitialIsAborted() {
        return initialIsAborted;
    }

    public void setInitialIsAborted(String s) {
        initialIsAborted = s;
    }

    public String getCapacityTrigger() {
        return capacityTrigger;
    }

    public void setCapacityTrigger(String s ) {
        capacityTrigger = s;
    }
    
    public String getFinalEvolveToLevel() {
        return finalEvolveToLevel;
    }

    public void setFinalEvolveToLevel(String s ) {
    	finalEvolveToLevel = s;
    }
    
    public String getFinalEvolveFromCard() {
        return finalEvolveFromCard;
    }

    public void setFinalEvolveFromCard(String s ) {
    	finalEvolveFromCard = s;
    }

    public String getFinalEvolvePath() {
        return finalEvolvePath;
    }

    public void setFinalEvolvePath(String s ) {
    	finalEvolvePath = s;
    }


}
