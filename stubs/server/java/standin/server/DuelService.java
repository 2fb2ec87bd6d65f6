// Part of the test stand-in for the game server that can't be had: the duel calls. It answers
// InitDuel (training against the computer), SearchGame, PlayDuel and ConcedeGame (online against
// a bot it plays itself), EngineGame, EngineResult and the round result file (result.php), and
// adds WAITING DL to the login reply.
//
// Online: the search is matched with the bot on the third poll. The player opens rounds 1 and 3,
// the bot rounds 2 and 4. The bot waits one poll before it answers a card. After a round the bot
// leaves the game (status 5, the player wins) when even its best play can't reach a draw any more.
// There is no turn time-out.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DuelService {
    static final int COMPUTER_ID = -1;
    static final String COMPUTER_NAME = "Computer";
    static final int BOT_ID = 900;
    static final String BOT_NAME = "Brannoc";
    static final int BOT_XP = 700;
    static final int BOT_ELO = 1025;
    /** Polls answered "3" (searching) before the bot joins. */
    static final int SEARCH_POLLS = 2;

    private final GameServer server;
    private final Map<String, Duel> duels = new HashMap<>();
    final Map<Integer, Duel> onlineByPlayer = new HashMap<>();
    private int next = 1;

    DuelService(GameServer server) {
        this.server = server;
    }

    // ---- calls

    Reply initDuel(Call c) {
        Player p = c.player;
        if (!validDeck(p.deck)) {
            return Reply.text("KO\tDECK INCOMPLETE");
        }
        Duel d = newDuel(p, false);
        d.opp = new Duel.Side(COMPUTER_ID, COMPUTER_NAME, p.grade(), p.elo, botDeck(), null);
        return Reply.text(box(d));
    }

    Reply search(Call c) {
        Player p = c.player;
        Duel current = onlineByPlayer.get(p.id);
        if ("stop".equals(c.get("action"))) {
            if (current != null && current.state == Duel.State.SEARCHING) {
                onlineByPlayer.remove(p.id);
                current.cancelled = true; // a poll already under way still gets "3"
                return Reply.text("SCANNING KILLED");
            }
            return Reply.text("KO\tNOT SEARCHING");
        }
        if (current != null && current.state == Duel.State.PLAYING) {
            return Reply.text(new Out().line("JOINED").line("DLCI", current.dlci));
        }
        if (!validDeck(p.deck)) {
            return Reply.text("KO\tDECK INCOMPLETE");
        }
        if (current != null && current.state == Duel.State.SEARCHING) {
            current.cancelled = true;
        }
        Duel d = newDuel(p, true);
        onlineByPlayer.put(p.id, d);
        return Reply.text(new Out().line("DL CREATED").line("ID", d.dlci));
    }

    /** PlayDuel and ConcedeGame: two raw lines, status code and seconds left. */
    Reply playDuel(Call c) {
        Duel d = duel(c);
        if (d == null) {
            return Reply.noSession();
        }
        if (d.cancelled) {
            return status(3, 0);
        }
        if ("true".equals(c.get("concede"))) {
            if (d.state == Duel.State.SEARCHING) {
                match(d);
            }
            if (d.state != Duel.State.FINISHED) {
                d.finish(Duel.End.CONCEDED, "LOSE");
            }
            return status(6, "CONCEDED");
        }
        if (d.state == Duel.State.SEARCHING) {
            if (d.searchPolls++ < SEARCH_POLLS) {
                return status(3, 0);
            }
            match(d);
        }
        if (d.state == Duel.State.PLAYING && !d.playerToMove()) {
            if (d.botWait > 0) {
                d.botWait--;
                return status(2, Duel.TURN_SECONDS);
            }
            d.opp.move = botMove(d, d.opp);
            if (d.me.move != null) {
                resolve(d);
                if (d.state == Duel.State.PLAYING && d.botFirst()) {
                    return status(2, Duel.TURN_SECONDS); // bot plays the next round on the next poll
                }
            }
            d.turnStart = System.currentTimeMillis();
        }
        if (d.state == Duel.State.FINISHED) {
            return status(d.end == Duel.End.ABANDONED ? 5 : 6, 0);
        }
        return status(1, d.secondsLeft());
    }

    Reply engineGame(Call c) {
        Duel d = duel(c);
        if (d == null) {
            return Reply.noSession();
        }
        if (d.state == Duel.State.SEARCHING) {
            return Reply.text("KO\tNOT STARTED");
        }
        return Reply.text(box(d));
    }

    Reply engineResult(Call c) {
        Duel d = duel(c);
        if (d == null) {
            return Reply.noSession();
        }
        if (d.state == Duel.State.FINISHED || c.getInt("rndnocheck", d.round) < d.round) {
            return Reply.text("XML GENERATED"); // already resolved (a retried call)
        }
        if (d.state != Duel.State.PLAYING) {
            return Reply.text("KO\tNOT STARTED");
        }
        if (d.me.move != null) {
            return Reply.text("OK"); // already played this round
        }
        int slot = c.getInt("cardSlot", 0);
        if (!d.me.canPlay(slot)) {
            return Reply.text("KO\tINVALID MOVE");
        }
        d.me.move = new Duel.Move(slot, c.getInt("investingPP", 0), "5".equals(c.get("playSupportSpell")),
                "1".equals(c.get("capacityTrigger")), c.getInt("evolveToLevel", 1));
        if (!d.online) {
            d.opp.move = botMove(d, d.opp);
        }
        if (d.opp.move == null) {
            d.botWait = 1;
            return Reply.text("OK");
        }
        resolve(d);
        d.turnStart = System.currentTimeMillis();
        return Reply.text("XML GENERATED");
    }

    Reply resultFile(Call c) {
        Duel d = duels.get(c.get("dlci", ""));
        if (d == null || d.resultXml == null) {
            return Reply.xml("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<moongaresult></moongaresult>\n");
        }
        return Reply.xml(d.resultXml);
    }

    /** Adds WAITING DL to a login reply when the player left an online duel running. */
    void waitingDuel(Player p, Out o) {
        Duel d = onlineByPlayer.get(p.id);
        if (d != null && d.state == Duel.State.PLAYING) {
            o.line("WAITING DL", d.dlci, d.opp.name);
        }
    }

    // ---- helpers

    private Duel newDuel(Player p, boolean online) {
        int n = next++;
        Duel d = new Duel("D" + n, "M" + n, online, p, server.random);
        d.me = new Duel.Side(p.id, p.login, p.grade(), p.elo, p.deck.clone(), p);
        duels.put(d.dlci, d);
        return d;
    }

    /** The duel named by dlci, if it belongs to the caller. */
    private Duel duel(Call c) {
        Duel d = duels.get(c.get("dlci", ""));
        return d != null && d.owner == c.player ? d : null;
    }

    private void match(Duel d) {
        d.opp = new Duel.Side(BOT_ID, BOT_NAME, Player.grade(BOT_XP), BOT_ELO, botDeck(), null);
        int diff = (BOT_ELO - d.owner.elo) / 20;
        d.eloWin = Math.max(1, Math.min(30, 10 + diff));
        d.eloLose = Math.max(1, Math.min(30, 10 - diff));
        d.state = Duel.State.PLAYING;
        d.turnStart = System.currentTimeMillis();
    }

    private void resolve(Duel d) {
        d.resolve(server.cards);
        if (d.botCannotDraw(server.cards)) {
            d.finish(Duel.End.ABANDONED, "WIN");
        }
    }

    private Out box(Duel d) {
        Out o = d.box(new Out());
        if (d.state != Duel.State.FINISHED) {
            // Evolutions the player owns for the cards of the duel deck.
            for (int i = 0; i < 4; i++) {
                Cards.Card base = server.cards.get(d.me.deck[i]);
                List<String> owned = new ArrayList<>();
                for (int level = 2; base != null && level <= 3; level++) {
                    Cards.Card evo = server.cards.evolution(base, level);
                    if (evo != null && d.owner.count(evo.id) > 0) {
                        owned.add(String.valueOf(evo.id));
                    }
                }
                if (!owned.isEmpty()) {
                    o.line("EVOLUTIONS P1", String.join(",", owned));
                }
            }
        }
        return o;
    }

    private static Reply status(int code, Object seconds) {
        return Reply.text(new Out().line(code).line(seconds));
    }

    private boolean validDeck(int[] deck) {
        for (int i = 0; i < 5; i++) {
            Cards.Card c = server.cards.get(deck[i]);
            if (c == null || (i < 4 ? !c.isBaseAttack() : c.code != Cards.SUPPORT)) {
                return false;
            }
        }
        return true;
    }

    /** Four different base attack cards and one support, drawn at random from the set. */
    private int[] botDeck() {
        List<Cards.Card> attacks = server.cards.baseAttacks();
        Collections.shuffle(attacks, server.random);
        List<Cards.Card> supports = server.cards.supports();
        int[] deck = new int[5];
        for (int i = 0; i < 4; i++) {
            deck[i] = attacks.get(i).id;
        }
        deck[4] = supports.get(server.random.nextInt(supports.size())).id;
        return deck;
    }

    /**
     * The bot's cast, chosen without seeing the player's: the strongest unused card it can pay
     * (attack + defence + 2 x damage, with a little chance), switch when the defence is the
     * higher value, boost when PP allow, invest what is left but keep 2 PP before the last round,
     * and the support card when hurt (heal) or in the last round.
     */
    Duel.Move botMove(Duel d, Duel.Side s) {
        int best = 0;
        int bestScore = Integer.MIN_VALUE;
        for (int slot = 1; slot <= 4; slot++) {
            if (!s.canPlay(slot)) {
                continue;
            }
            Cards.Card k = server.cards.get(s.deck[slot - 1]);
            int score = k.pat + k.pdef + 2 * k.pdd + d.random.nextInt(3) - (k.cast > s.pp ? 100 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = slot;
            }
        }
        Cards.Card k = server.cards.get(s.deck[best - 1]);
        int budget = s.pp - Math.min(k.cast, s.pp);
        boolean capacity = false;
        if (k.subcode == Cards.SWITCH && k.pdef > k.pat && budget >= k.capPP) {
            capacity = true;
        } else if (k.subcode == Cards.BOOST && budget >= k.capPP + 1) {
            capacity = true;
        }
        if (capacity) {
            budget -= k.capPP;
        }
        int keep = d.round < Duel.ROUNDS ? 2 : 0;
        int invest = Math.max(0, Math.min(Duel.MAX_INVEST, budget - keep));
        boolean support = false;
        Cards.Card sup = server.cards.get(s.deck[4]);
        if (!s.supportUsed && sup != null) {
            support = d.round == Duel.ROUNDS || (sup.heal > 0 ? s.hp <= 14 : d.random.nextInt(3) == 0);
        }
        return new Duel.Move(best, invest, support, capacity, 1);
    }
}
