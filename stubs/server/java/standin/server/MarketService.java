// Part of the test stand-in for the game server that can't be had: the card market
// (POST api.market.php, actions cardslist, priceslist, buy, sell, withdraw; currency copper coins).
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MarketService {
    private static final long DAY_MS = 24L * 3600 * 1000;
    static final int MAX_PRICE = 100000;
    /** Sold entries older than this are no longer listed in "my sales". */
    private static final int SALES_KEPT_DAYS = 30;

    static final class Offer {
        final int txn;
        final int card;
        final Player seller;
        final int price;
        final long listedAt;

        Offer(int txn, int card, Player seller, int price, long listedAt) {
            this.txn = txn;
            this.card = card;
            this.seller = seller;
            this.price = price;
            this.listedAt = listedAt;
        }
    }

    static final class Sale {
        final int card;
        final Player seller;
        final int price;
        final long soldAt;

        Sale(int card, Player seller, int price, long soldAt) {
            this.card = card;
            this.seller = seller;
            this.price = price;
            this.soldAt = soldAt;
        }
    }

    private final GameServer server;
    private final Map<Integer, Offer> offers = new LinkedHashMap<>();
    private final List<Sale> sales = new ArrayList<>();
    private int nextTxn = 501;

    MarketService(GameServer server) {
        this.server = server;
    }

    /** Puts one copy of the card on sale (taken out of the collection), listed ago ms ago. */
    Offer list(Player seller, int card, int price, long ago) {
        seller.add(card, -1);
        Offer o = new Offer(nextTxn++, card, seller, price, System.currentTimeMillis() - ago);
        offers.put(o.txn, o);
        return o;
    }

    void recordSale(Player seller, int card, int price, long ago) {
        sales.add(new Sale(card, seller, price, System.currentTimeMillis() - ago));
    }

    Reply handle(Call c) {
        String action = c.get("action", "");
        switch (action) {
            case "cardslist":
                return cardsList();
            case "priceslist":
                String card = c.get("card_id", "").trim();
                return card.isEmpty() ? mySales(c.player) : cardOffers(card);
            case "buy":
                return buy(c.player, c.getInt("txn_id", -1));
            case "sell":
                return sell(c.player, c.getInt("card_id", -1), c.get("price", ""));
            case "withdraw":
                return withdraw(c.player, c.getInt("txn_id", -1));
            default:
                return Reply.text("KO\tUNKNOWN ACTION");
        }
    }

    private static int days(long since) {
        return (int) Math.max(0, (System.currentTimeMillis() - since) / DAY_MS);
    }

    /** CARD id lowestPrice offerCount, one line per card on sale. */
    private Reply cardsList() {
        Map<Integer, int[]> byCard = new TreeMap<>();
        for (Offer o : offers.values()) {
            int[] v = byCard.computeIfAbsent(o.card, k -> new int[] {Integer.MAX_VALUE, 0});
            v[0] = Math.min(v[0], o.price);
            v[1]++;
        }
        Out out = new Out();
        for (Map.Entry<Integer, int[]> e : byCard.entrySet()) {
            out.line("CARD", e.getKey(), e.getValue()[0], e.getValue()[1]);
        }
        if (out.isEmpty()) {
            out.line("NO OFFERS");
        }
        return Reply.text(out);
    }

    /** TXN cardId txnId price days seller, cheapest first. */
    private Reply cardOffers(String cardId) {
        List<Offer> list = new ArrayList<>();
        for (Offer o : offers.values()) {
            if (String.valueOf(o.card).equals(cardId)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt((Offer o) -> o.price).thenComparingInt(o -> o.txn));
        Out out = new Out();
        for (Offer o : list) {
            out.line("TXN", o.card, o.txn, o.price, days(o.listedAt), o.seller.login);
        }
        if (out.isEmpty()) {
            out.line("NO TXN");
        }
        return Reply.text(out);
    }

    /** The player's open offers (with seller) and sold cards (txnId -1, no seller). */
    private Reply mySales(Player p) {
        Out out = new Out();
        for (Offer o : offers.values()) {
            if (o.seller == p) {
                out.line("TXN", o.card, o.txn, o.price, days(o.listedAt), p.login);
            }
        }
        for (Sale s : sales) {
            if (s.seller == p && days(s.soldAt) <= SALES_KEPT_DAYS) {
                out.line("TXN", s.card, -1, s.price, days(s.soldAt));
            }
        }
        if (out.isEmpty()) {
            out.line("NO TXN");
        }
        return Reply.text(out);
    }

    private Reply buy(Player buyer, int txn) {
        Offer o = offers.get(txn);
        if (o == null) {
            return Reply.text("KO\tNO SUCH OFFER");
        }
        if (o.seller == buyer) {
            return Reply.text("KO\tOWN OFFER");
        }
        if (buyer.copper < o.price) {
            return Reply.text("CANNOT AFFORD");
        }
        offers.remove(txn);
        buyer.copper -= o.price;
        o.seller.copper += o.price;
        buyer.add(o.card, 1);
        sales.add(new Sale(o.card, o.seller, o.price, System.currentTimeMillis()));
        return Reply.text(new Out().line("BOUGHT").line("COPPERCOINS", buyer.copper));
    }

    private Reply sell(Player p, int card, String priceText) {
        if (server.cards.get(card) == null || p.count(card) < 1) {
            return Reply.text(new Out().line("IMPOSSIBLE").line("MSG", 0, 0, "You do not own this card."));
        }
        if (p.inDeck(card) && p.count(card) == 1) {
            return Reply.text("IMPOSSIBLE", "LAST CARD IN DECK");
        }
        int price;
        try {
            price = Integer.parseInt(priceText.trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0 || price > MAX_PRICE) {
            return Reply.text("IMPOSSIBLE", "PRICE NOT ALLOWED");
        }
        Offer o = list(p, card, price, 0);
        return Reply.text(new Out().line("SOLD").line("TXN ID", o.txn));
    }

    private Reply withdraw(Player p, int txn) {
        Offer o = offers.get(txn);
        if (o == null || o.seller != p) {
            return Reply.text("KO\tNOT YOUR OFFER");
        }
        offers.remove(txn);
        p.add(o.card, 1);
        return Reply.text("CARD WITHDRAWN");
    }
}
