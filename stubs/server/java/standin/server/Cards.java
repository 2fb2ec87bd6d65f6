// Part of the test stand-in for the game server that can't be had: the card set (names made up
// for the stand-in) and the plist the client downloads (GET tools/tool.plistMaker.php).
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cards {
    static final int ATTACK = 1;
    static final int SUPPORT = 51;
    static final int NORMAL = 0;
    static final int SWITCH = 1;
    static final int BOOST = 2;
    /** Plist timestamp sent by APIUpdate; the set never changes while running. */
    static final int PLIST_TIMESTAMP = 1;

    static final class Card {
        final int id;
        final String name;
        final int code;
        final int subcode;
        final int pat;
        final int pdef;
        final int pdd;
        final int cast;
        /** Switch/boost cost; for an evolution, the extra cost of evolving. */
        final int capPP;
        final int elem;
        final int rarity;
        final String evolutions;
        final int evolveFrom;
        final int evolveLevel;
        /** Support effects (code 51 only): bonus to attack, to defence, and hit points healed. */
        final int attackBonus;
        final int defenceBonus;
        final int heal;

        Card(int id, String name, int code, int subcode, int pat, int pdef, int pdd, int cast, int capPP,
                int elem, int rarity, String evolutions, int evolveFrom, int evolveLevel, int heal) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.subcode = subcode;
            this.pat = pat;
            this.pdef = pdef;
            this.pdd = pdd;
            this.cast = cast;
            this.capPP = capPP;
            this.elem = elem;
            this.rarity = rarity;
            this.evolutions = evolutions;
            this.evolveFrom = evolveFrom;
            this.evolveLevel = evolveLevel;
            this.attackBonus = code == SUPPORT ? pat : 0;
            this.defenceBonus = code == SUPPORT ? pdef : 0;
            this.heal = heal;
        }

        boolean isAttack() {
            return code == ATTACK;
        }

        /** Attack card that may go in a deck (not an evolution). */
        boolean isBaseAttack() {
            return code == ATTACK && evolveLevel <= 1;
        }
    }

    private final Map<Integer, Card> byId = new LinkedHashMap<>();

    Cards() {
        // Attack cards: PAT and PDEF <= 12, PDD <= 4, so totals stay <= 21 and 20 HP last 4 rounds.
        attack(101, "Ember Squire", NORMAL, 5, 4, 3, 1, 0, 1, 1, "111,112", 0, 1);
        attack(102, "Moss Warden", NORMAL, 3, 7, 2, 1, 0, 2, 1, "", 0, 1);
        attack(103, "Gale Runner", SWITCH, 7, 2, 3, 2, 1, 3, 2, "", 0, 1);
        attack(104, "Stone Hurler", NORMAL, 6, 5, 3, 2, 0, 2, 1, "", 0, 1);
        attack(105, "Tide Weaver", BOOST, 4, 6, 3, 2, 2, 4, 2, "", 0, 1);
        attack(106, "Thorn Lancer", NORMAL, 8, 3, 4, 3, 0, 2, 2, "", 0, 1);
        attack(107, "Ash Golem", SWITCH, 5, 8, 2, 3, 1, 1, 2, "", 0, 1);
        attack(108, "Lumen Archer", NORMAL, 7, 4, 3, 2, 0, 3, 1, "", 0, 1);
        attack(109, "Frost Sentinel", BOOST, 4, 9, 2, 3, 2, 4, 3, "", 0, 1);
        attack(110, "Dusk Reaver", NORMAL, 9, 5, 4, 4, 0, 1, 3, "", 0, 1);
        // Evolutions of 101.
        attack(111, "Ember Knight", NORMAL, 8, 6, 4, 2, 1, 1, 3, "", 101, 2);
        attack(112, "Ember Paragon", NORMAL, 11, 9, 4, 3, 2, 1, 4, "", 101, 3);
        // Support cards: PAT/PDEF carry their attack/defence bonus; 151 heals.
        support(151, "Healing Rune", 0, 0, 3, 1);
        support(152, "War Drum", 2, 0, 0, 1);
        support(153, "Stone Ward", 0, 2, 0, 2);
    }

    private void attack(int id, String name, int subcode, int pat, int pdef, int pdd, int cast, int capPP,
            int elem, int rarity, String evolutions, int evolveFrom, int evolveLevel) {
        byId.put(id, new Card(id, name, ATTACK, subcode, pat, pdef, pdd, cast, capPP, elem, rarity, evolutions,
                evolveFrom, evolveLevel, 0));
    }

    private void support(int id, String name, int attackBonus, int defenceBonus, int heal, int rarity) {
        byId.put(id, new Card(id, name, SUPPORT, NORMAL, attackBonus, defenceBonus, 0, 0, 0, 0, rarity, "", 0, 1,
                heal));
    }

    Card get(int id) {
        return byId.get(id);
    }

    Collection<Card> all() {
        return byId.values();
    }

    List<Card> baseAttacks() {
        List<Card> list = new ArrayList<>();
        for (Card c : byId.values()) {
            if (c.isBaseAttack()) {
                list.add(c);
            }
        }
        return list;
    }

    List<Card> supports() {
        List<Card> list = new ArrayList<>();
        for (Card c : byId.values()) {
            if (c.code == SUPPORT) {
                list.add(c);
            }
        }
        return list;
    }

    /** The evolution of base at the given level, or null. */
    Card evolution(Card base, int level) {
        for (Card c : byId.values()) {
            if (c.evolveFrom == base.id && c.evolveLevel == level) {
                return c;
            }
        }
        return null;
    }

    /** plist XML: <key>card_<id>_<property></key><string>value</string> pairs. */
    String plist() {
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<plist version=\"1.0\">\n<dict>\n");
        for (Card c : byId.values()) {
            prop(x, c, "name", c.name);
            prop(x, c, "code", c.code);
            prop(x, c, "subcode", c.subcode);
            prop(x, c, "PAT", c.pat);
            prop(x, c, "PDEF", c.pdef);
            prop(x, c, "PDD", c.pdd);
            prop(x, c, "elem", c.elem);
            prop(x, c, "rarity", c.rarity);
            prop(x, c, "editionCode", 1);
            prop(x, c, "illustrator", "Stand-in");
            prop(x, c, "artistName", "Stand-in");
            prop(x, c, "castcost", c.cast);
            prop(x, c, "capPPcost", c.capPP);
            prop(x, c, "capPVcost", 0);
            if (!c.evolutions.isEmpty()) {
                prop(x, c, "evolutions", c.evolutions);
            }
            if (c.evolveFrom != 0) {
                prop(x, c, "evolveFrom", c.evolveFrom);
            }
            prop(x, c, "evolveLevel", c.evolveLevel);
        }
        x.append("</dict>\n</plist>\n");
        return x.toString();
    }

    private static void prop(StringBuilder x, Card c, String name, Object value) {
        x.append("<key>card_").append(c.id).append('_').append(name).append("</key><string>")
                .append(escape(String.valueOf(value))).append("</string>\n");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
