// Part of the test stand-in for the game server that can't be had: the shop. It answers BuyBooster
// (POST transactions/transaction.giveBooster.php?productId=..., 100 silver coins for four random
// cards) and PaymentCheck (POST transactions/transaction.buyCredits.php: the purchase data JSON of
// a coin pack is read and the pack's silver coins are credited; the signature is not checked).
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShopService {
    static final int BOOSTER_PRICE = 100;
    static final Set<String> BOOSTERS = Set.of("com.moonga.abethia", "com.moonga.lanna", "com.moonga.revolt",
            "com.moonga.lymronia");
    /** Coin pack product id to silver coins. */
    static final Map<String, Integer> PACKS = new LinkedHashMap<>();

    static {
        PACKS.put("moonga.android.silvercoins100", 100);
        PACKS.put("moonga.android.silvercoins525", 525);
        PACKS.put("moonga.android.silvercoins1110", 1110);
        PACKS.put("moonga.android.silvercoins2320", 2320);
    }

    private final GameServer server;
    /** Orders already credited (order id, else notification id). */
    private final Set<String> credited = new HashSet<>();

    ShopService(GameServer server) {
        this.server = server;
    }

    Reply buyBooster(Call c) {
        Player p = c.player;
        if (!BOOSTERS.contains(c.get("productId", ""))) {
            return Reply.text("KO\tUNKNOWN PRODUCT");
        }
        if (p.silver < BOOSTER_PRICE) {
            return Reply.text("KO\tNOT ENOUGH SILVERCOINS");
        }
        p.silver -= BOOSTER_PRICE;
        // Base attack cards are the most common, evolutions the rarest.
        List<Integer> pool = new ArrayList<>();
        for (Cards.Card card : server.cards.all()) {
            int weight = card.code == Cards.SUPPORT ? 4 : card.evolveLevel <= 1 ? 6 : 4 - card.evolveLevel;
            for (int i = 0; i < weight; i++) {
                pool.add(card.id);
            }
        }
        Object[] line = new Object[5];
        line[0] = "SHOW_SET";
        for (int i = 1; i <= 4; i++) {
            int id = pool.get(server.random.nextInt(pool.size()));
            p.add(id, 1);
            line[i] = id;
        }
        return Reply.text(new Out().line(line).line("SILVERCOINS", p.silver));
    }

    Reply paymentCheck(Call c) {
        Player p = c.player;
        Object data;
        try {
            data = new Json(c.get("json", "")).parse();
        } catch (IllegalArgumentException e) {
            return Reply.text("KO INVALID PURCHASE");
        }
        boolean purchased = false;
        Object orders = data instanceof Map ? ((Map<?, ?>) data).get("orders") : null;
        if (orders instanceof List) {
            for (Object item : (List<?>) orders) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<?, ?> order = (Map<?, ?>) item;
                Integer coins = PACKS.get(String.valueOf(order.get("productId")));
                Object state = order.get("purchaseState");
                if (coins == null || !(state instanceof Number) || ((Number) state).intValue() != 0) {
                    continue;
                }
                purchased = true;
                Object id = order.get("orderId") != null ? order.get("orderId") : order.get("notificationId");
                if (id == null || credited.add(p.id + "/" + id)) {
                    p.silver += coins;
                }
            }
        }
        if (!purchased) {
            return Reply.text("KO INVALID PURCHASE");
        }
        return Reply.text(new Out().line("PURCHASED").line("SILVERCOINS IN ACCOUNT", p.silver));
    }

    /** Minimal JSON reader: objects (Map), arrays (List), strings, numbers (Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            space();
            if (i != s.length()) {
                throw new IllegalArgumentException("trailing text");
            }
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw new IllegalArgumentException("end of text");
            }
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) {
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (ch == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (ch == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char ch = s.charAt(i++);
                if (ch == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    if (e == 'u' && i + 4 <= s.length()) {
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw new IllegalArgumentException("bad escape");
                        }
                        i += 4;
                    } else {
                        int k = "\"\\/bfnrt".indexOf(e);
                        b.append(k < 0 ? e : "\"\\/\b\f\n\r\t".charAt(k));
                    }
                } else {
                    b.append(ch);
                }
            }
            expect('"');
            return b.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char ch) {
            if (i < s.length() && s.charAt(i) == ch) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char ch) {
            if (!peek(ch)) {
                throw new IllegalArgumentException("expected " + ch + " at " + i);
            }
        }
    }
}
