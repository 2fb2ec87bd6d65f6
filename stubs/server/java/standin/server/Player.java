// Part of the test stand-in for the game server that can't be had: one account (registered or
// lazy device account) with coins, xp, elo, deck and collection.
package standin.server;

import java.util.Map;
import java.util.TreeMap;

final class Player {
    static final String LAZY_LOGIN = "Unregistered";
    private static final String[] METALS = {"cuivre", "argent", "or", "diamant"};
    /** XP per grade step; 15 steps per stage, 3 stages per metal. */
    static final int XP_PER_STEP = 10;
    private static final int MAX_STEP = 4 * 45 - 1;

    final int id;
    String login;
    String password = "";
    String email = "";
    /** Device id of a lazy account; null once registered. */
    String udid;
    String lang = "en";
    boolean registered;
    boolean newsletter;
    int silver = 250;
    int copper = 500;
    int xp;
    int elo = 1000;
    int tournamentPoints;
    long lastSeen;
    /** Slots 1-4 attack, slot 5 support. */
    final int[] deck = new int[5];
    /** Card id to count owned (cards on sale are not counted). */
    final Map<Integer, Integer> collection = new TreeMap<>();

    Player(int id, String login) {
        this.id = id;
        this.login = login;
    }

    int count(int card) {
        return collection.getOrDefault(card, 0);
    }

    void add(int card, int n) {
        int c = count(card) + n;
        if (c > 0) {
            collection.put(card, c);
        } else {
            collection.remove(card);
        }
    }

    boolean inDeck(int card) {
        for (int d : deck) {
            if (d == card) {
                return true;
            }
        }
        return false;
    }

    void setDeck(int... ids) {
        System.arraycopy(ids, 0, deck, 0, 5);
    }

    static int step(int xp) {
        return Math.min(Math.max(xp, 0) / XP_PER_STEP, MAX_STEP);
    }

    /** Grade name <metal><stage>-<progress>, e.g. argent2-7. */
    static String grade(int xp) {
        int s = step(xp);
        return METALS[s / 45] + ((s / 15) % 3 + 1) + "-" + (s % 15 + 1);
    }

    String grade() {
        return grade(xp);
    }

    int gradeStart() {
        return step(xp) * XP_PER_STEP;
    }

    int gradeNext() {
        return (step(xp) + 1) * XP_PER_STEP;
    }
}
