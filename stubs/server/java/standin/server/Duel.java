// Part of the test stand-in for the game server that can't be had: the state of one duel
// (training against the computer or online against the bot), the round rules, the play boxes
// (InitDuel / EngineGame replies) and the round result XML.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class Duel {
    static final int MAX_HP = 20;
    static final int MAX_PP = 8;
    static final int ROUNDS = 4;
    static final int MAX_INVEST = 4;
    /** PP each side gets back after a round. */
    static final int PP_REGEN = 2;
    static final int TURN_SECONDS = 90;
    static final int MAX_POINTS = 21;

    enum State { SEARCHING, PLAYING, FINISHED }

    enum End { NONE, ROUNDS_PLAYED, CONCEDED, ABANDONED }

    /** One cast as sent by EngineResult (slot 1..4, evolveLevel 1 = no evolution). */
    static final class Move {
        final int slot;
        final int invest;
        final boolean support;
        final boolean capacity;
        final int evolveLevel;

        Move(int slot, int invest, boolean support, boolean capacity, int evolveLevel) {
            this.slot = slot;
            this.invest = invest;
            this.support = support;
            this.capacity = capacity;
            this.evolveLevel = evolveLevel;
        }
    }

    static final class Side {
        final int id;
        final String name;
        final String grade;
        final int elo;
        final int[] deck;
        /** The account for the player's side (evolutions are checked against it); null for bots. */
        final Player account;
        final boolean[] used = new boolean[4];
        boolean supportUsed;
        int hp = MAX_HP;
        int pp = MAX_PP;
        /** Cast waiting for the round to be resolved. */
        Move move;

        Side(int id, String name, String grade, int elo, int[] deck, Player account) {
            this.id = id;
            this.name = name;
            this.grade = grade;
            this.elo = elo;
            this.deck = deck;
            this.account = account;
        }

        boolean canPlay(int slot) {
            return slot >= 1 && slot <= 4 && !used[slot - 1] && deck[slot - 1] != 0;
        }
    }

    /** Working values of one side while a round is resolved. */
    private static final class Cast {
        Side side;
        Cards.Card base;
        Cards.Card card;
        Cards.Card supportCard;
        int hp0;
        int pp0;
        int invest;
        boolean capacity;
        int totPat;
        int totPdef;
        int damageTaken;
        int heal;
        boolean passed;
        String evolvePath;
        int evolveLevel = 1;
    }

    final String dlci;
    final String matchId;
    final boolean online;
    final Player owner;
    final Random random;
    State state;
    Side me;
    Side opp;
    int round = 1;
    End end = End.NONE;
    /** WIN, LOSE or DRAW from the player's side. */
    String outcome;
    /** Result XML of the last resolved round. */
    String resultXml;
    int searchPolls;
    /** Search stopped before a match. */
    boolean cancelled;
    /** Polls the bot waits before it plays. */
    int botWait;
    long turnStart;
    int eloWin;
    int eloLose;
    private final List<Object> notification = new ArrayList<>();
    private boolean notified;

    Duel(String dlci, String matchId, boolean online, Player owner, Random random) {
        this.dlci = dlci;
        this.matchId = matchId;
        this.online = online;
        this.owner = owner;
        this.random = random;
        this.state = online ? State.SEARCHING : State.PLAYING;
        this.turnStart = System.currentTimeMillis();
    }

    /** Online: rounds 2 and 4 are opened by the bot, rounds 1 and 3 by the player. */
    boolean botFirst() {
        return online && round % 2 == 0;
    }

    boolean playerToMove() {
        return state == State.PLAYING && me.move == null && (!botFirst() || opp.move != null);
    }

    int secondsLeft() {
        long left = TURN_SECONDS - (System.currentTimeMillis() - turnStart) / 1000;
        return (int) Math.max(0, left);
    }

    // ---- round resolution

    /** Resolves the round from both pending moves; advances the round or ends the duel. */
    void resolve(Cards cards) {
        Cast a = cast(me, cards);
        Cast b = cast(opp, cards);
        a.passed = a.totPat > b.totPdef;
        b.passed = b.totPat > a.totPdef;
        if (a.passed) {
            b.damageTaken = a.card.pdd;
        }
        if (b.passed) {
            a.damageTaken = b.card.pdd;
        }
        for (Cast c : new Cast[] {a, b}) {
            c.side.hp = Math.max(0, Math.min(MAX_HP, c.side.hp - c.damageTaken + c.heal));
            c.side.used[c.side.move.slot - 1] = true;
        }
        boolean last = round == ROUNDS || me.hp == 0 || opp.hp == 0;
        if (!last) {
            me.pp = Math.min(MAX_PP, me.pp + PP_REGEN);
            opp.pp = Math.min(MAX_PP, opp.pp + PP_REGEN);
        }
        resultXml = xml(a, b);
        me.move = null;
        opp.move = null;
        if (last) {
            finish(End.ROUNDS_PLAYED, me.hp > opp.hp ? "WIN" : me.hp < opp.hp ? "LOSE" : "DRAW");
        } else {
            round++;
        }
    }

    private Cast cast(Side s, Cards cards) {
        Move m = s.move;
        Cast c = new Cast();
        c.side = s;
        c.hp0 = s.hp;
        c.pp0 = s.pp;
        c.base = cards.get(s.deck[m.slot - 1]);
        c.card = c.base;
        int pp = s.pp;
        int cost = c.base.cast;
        Cards.Card evo = m.evolveLevel >= 2 ? cards.evolution(c.base, m.evolveLevel) : null;
        if (evo != null && s.account != null && s.account.count(evo.id) > 0 && pp >= evo.cast + evo.capPP) {
            c.card = evo;
            cost = evo.cast + evo.capPP;
            c.evolveLevel = evo.evolveLevel;
            c.evolvePath = c.base.id + "," + evo.id;
        }
        cost = Math.min(cost, pp);
        Cards.Card k = c.card;
        if (m.capacity && k.subcode != Cards.NORMAL && pp - cost >= k.capPP) {
            c.capacity = true;
            cost += k.capPP;
        }
        c.invest = Math.max(0, Math.min(m.invest, Math.min(MAX_INVEST, pp - cost)));
        s.pp = pp - cost - c.invest;
        int pat = k.pat;
        int pdef = k.pdef;
        if (c.capacity && k.subcode == Cards.SWITCH) {
            pat = k.pdef;
            pdef = k.pat;
        } else if (c.capacity && k.subcode == Cards.BOOST) {
            pat += 2;
            pdef += 2;
        }
        if (m.support && !s.supportUsed && s.deck[4] != 0) {
            c.supportCard = cards.get(s.deck[4]);
            s.supportUsed = true;
            pat += c.supportCard.attackBonus;
            pdef += c.supportCard.defenceBonus;
            c.heal = c.supportCard.heal;
        }
        c.totPat = Math.min(MAX_POINTS, pat + c.invest);
        c.totPdef = Math.min(MAX_POINTS, pdef + c.invest);
        return c;
    }

    /** Online rule: after a round the bot leaves when even its best play can't reach a draw. */
    boolean botCannotDraw(Cards cards) {
        if (!online || state != State.PLAYING) {
            return false;
        }
        List<Integer> damage = new ArrayList<>();
        for (int slot = 1; slot <= 4; slot++) {
            if (opp.canPlay(slot)) {
                damage.add(cards.get(opp.deck[slot - 1]).pdd);
            }
        }
        damage.sort((x, y) -> y - x);
        int gain = 0;
        for (int i = 0; i < Math.min(ROUNDS - round + 1, damage.size()); i++) {
            gain += damage.get(i);
        }
        if (!opp.supportUsed && opp.deck[4] != 0) {
            gain += cards.get(opp.deck[4]).heal;
        }
        return me.hp - opp.hp > gain;
    }

    // ---- end of duel and rewards

    /** Ends the duel and credits the player's rewards (xp, copper, elo) at once. */
    void finish(End how, String result) {
        state = State.FINISHED;
        end = how;
        outcome = result;
        int xp;
        int copper;
        int elo = 0;
        boolean win = "WIN".equals(result);
        boolean draw = "DRAW".equals(result);
        if (online) {
            xp = win ? 20 : draw ? 10 : how == End.CONCEDED ? 0 : 5;
            copper = win ? 15 : draw ? 8 : how == End.CONCEDED ? 0 : 3;
            elo = win ? eloWin : draw ? 0 : -eloLose;
        } else {
            xp = win ? 10 : draw ? 5 : 2;
            copper = win ? 5 : draw ? 3 : 1;
        }
        String gradeBefore = owner.grade();
        owner.xp += xp;
        owner.copper += copper;
        owner.elo = Math.max(0, owner.elo + elo);
        reward("XP_GIVEN_FROM", xp);
        reward("COPPERS_GIVEN_FROM", copper);
        reward("ELO_GIVEN_FROM", elo);
        if (!gradeBefore.equals(owner.grade())) {
            notification.add("NEW_GRADE");
            notification.add(owner.grade());
            notification.add(0);
        }
    }

    private void reward(String type, int amount) {
        if (amount != 0) {
            notification.add(type);
            notification.add("COMBAT");
            notification.add(amount);
        }
    }

    // ---- replies

    /** Play box (6.1) while the duel runs, final box (6.2) once it has ended. */
    Out box(Out o) {
        if (state == State.FINISHED) {
            o.line("RESULTS");
            o.line(outcome);
            o.line("NEW SCORE", owner.xp);
            statusLines(o);
            if (!notified && !notification.isEmpty()) {
                List<Object> fields = new ArrayList<>(notification);
                fields.add(0, "NOTIFICATION");
                o.line(fields.toArray());
                notified = true;
            }
            return o;
        }
        o.ints("DECK P1", me.deck);
        o.ints("DECK P2", opp.deck);
        o.ints("DECK P1 MATRIX", spent(me, 5));
        o.ints("DECK P2 MATRIX", spent(opp, 4));
        statusLines(o);
        o.line("GAME STATUS", round, matchId, dlci);
        if (opp.move != null) {
            o.line("OPPONENT PLAYED CARD", opp.move.slot, opp.deck[opp.move.slot - 1]);
        } else {
            o.line("OPPONENT PLAYED CARD", 0, 0);
        }
        o.line("RESULT LOCATION", "result.php?dlci=" + dlci);
        return o;
    }

    /**
     * A side's spent slots, 1 each: attack spells used in an earlier round or cast in this one,
     * then with five flags the support spell.
     */
    private static int[] spent(Side s, int count) {
        int[] flags = new int[count];
        for (int i = 0; i < 4; i++) {
            flags[i] = s.used[i] || (s.move != null && s.move.slot == i + 1) ? 1 : 0;
        }
        if (count == 5) {
            flags[4] = s.supportUsed || (s.move != null && s.move.support) ? 1 : 0;
        }
        return flags;
    }

    private void statusLines(Out o) {
        o.line("STATUS P1", me.hp, me.pp, 0, 0, eloWin);
        o.line("STATUS P2", opp.hp, opp.pp, opp.name, 0, 0, 0, opp.grade, opp.elo, eloLose);
    }

    private String xml(Cast a, Cast b) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<moongaresult>\n");
        x.append(" <dlinfo><roundno>").append(round).append("</roundno><dlid>").append(dlci)
                .append("</dlid><lastPlayDate>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .append("</lastPlayDate></dlinfo>\n <players>\n");
        player(x, a);
        player(x, b);
        x.append(" </players>\n <cards>\n");
        card(x, a);
        card(x, b);
        x.append(" </cards>\n</moongaresult>\n");
        return x.toString();
    }

    private static void player(StringBuilder x, Cast c) {
        Side s = c.side;
        // Attributes are read by position: name first, id second.
        x.append("  <player name=\"").append(Cards.escape(s.name)).append("\" id=\"").append(s.id).append("\">\n");
        x.append("   <initialPlayerStatus>");
        leaf(x, "pv", c.hp0);
        leaf(x, "pp", c.pp0);
        leaf(x, "ppPlayed", c.invest);
        leaf(x, "cardPlayed", c.base.id);
        x.append("</initialPlayerStatus>\n   <onTimeVariables>");
        leaf(x, "ppPlayed", c.invest);
        leaf(x, "healPoint", c.heal);
        leaf(x, "damage", c.damageTaken);
        leaf(x, "deltapv", s.hp - c.hp0);
        x.append("</onTimeVariables>\n   <finalPlayerStatus>");
        leaf(x, "pv", s.hp);
        leaf(x, "pp", s.pp);
        leaf(x, "damage", c.damageTaken);
        x.append("</finalPlayerStatus>\n  </player>\n");
    }

    private static void card(StringBuilder x, Cast c) {
        Cards.Card k = c.card;
        String supportFlag = c.supportCard != null ? "1" : "0";
        String supportId = c.supportCard != null ? String.valueOf(c.supportCard.id) : "//";
        x.append("  <card owner=\"").append(c.side.id).append("\">\n   <initialCardStatus>");
        leaf(x, "isAborted", 0);
        leaf(x, "id", c.base.id);
        leaf(x, "pat", k.pat);
        leaf(x, "pdef", k.pdef);
        leaf(x, "pdd", k.pdd);
        leaf(x, "castcost", k.cast);
        leaf(x, "supportCard", supportFlag);
        leaf(x, "supportCardId", supportId);
        x.append("</initialCardStatus>\n   <finalCardStatus>");
        leaf(x, "id", k.id);
        leaf(x, "pat", k.pat);
        leaf(x, "pdef", k.pdef);
        leaf(x, "pdd", k.pdd);
        leaf(x, "totPat", c.totPat);
        leaf(x, "totPdef", c.totPdef);
        leaf(x, "isAttackPassed", c.passed ? 1 : 0);
        leaf(x, "isElementalAffinity", 0);
        leaf(x, "castcost", k.cast);
        leaf(x, "capacityTrigger", c.capacity ? 1 : 0);
        leaf(x, "supportCard", supportFlag);
        leaf(x, "supportCardId", supportId);
        leaf(x, "evolveToLevel", c.evolveLevel);
        if (c.evolvePath != null) {
            leaf(x, "evolvePath", c.evolvePath);
            leaf(x, "evolveFromCard", c.base.id);
        }
        x.append("</finalCardStatus>\n  </card>\n");
    }

    private static void leaf(StringBuilder x, String tag, Object value) {
        x.append('<').append(tag).append('>').append(value).append("</").append(tag).append('>');
    }
}
