// Part of the test stand-in for the game server that can't be had. This class is the HTTP frame
// (JDK HttpServer on 127.0.0.1, every API path under /RCAndroid/) with routing, sessions by
// cookie, accounts and login, APIUpdate, user info (with the tournament under way), card plist,
// deck, collection, online users, card images, the web pages and the coin pack prices. Duels,
// market, chat, shop and profile are answered by their own services.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class GameServer {
    static final String BASE = "/RCAndroid/";
    static final String COOKIE = "MSESSID";
    static final int DEFAULT_PORT = 8765;
    /** PlayDuel polling period sent at login (seconds). */
    static final int SERVER_REFRESH = 2;
    private static final long ONLINE_WINDOW_MS = 5 * 60 * 1000L;

    /** Calls answered only with a session. */
    private static final Set<String> SESSION_CALLS = Set.of("account.getuserinfo.php", "account.deck.php",
            "deck.manager.php", "account.collection.php", "api.profile.php", "api.chat.php", "api.market.php",
            "transactions/transaction.giveBooster.php", "transactions/transaction.buyCredits.php",
            "dl.iniduel.php", "dl.tran.speedsearch.php", "ajax_playduel.php", "engine.game.php",
            "engine.resultatxml.php");

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("rules", "Rules");
        PAGES.put("ranking", "Ranking");
        PAGES.put("onlinePlayers", "Online players");
        PAGES.put("tournament", "Tournament");
        PAGES.put("news", "News");
        PAGES.put("FAQ", "FAQ");
        PAGES.put("credits", "Credits");
        PAGES.put("moongaOnline", "Online");
        PAGES.put("links", "Links");
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Random random = new Random();
    final Cards cards = new Cards();
    /** All accounts by id. Guarded by this. */
    final Map<Integer, Player> players = new LinkedHashMap<>();
    /** Session id to player id. Guarded by this. */
    private final Map<String, Integer> sessions = new HashMap<>();
    private int nextLazyId = 2001;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** End of the tournament under way (epoch ms), 0 when none. Guarded by this. */
    private long tournamentEnd;

    final DuelService duels;
    final MarketService market;
    final ChatService chat;
    final ShopService shop;
    final ProfileService profile;

    private GameServer(int port) throws IOException {
        duels = new DuelService(this);
        market = new MarketService(this);
        chat = new ChatService();
        shop = new ShopService(this);
        profile = new ProfileService(this);
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns once it answers. */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Holds a tournament that ends after the given time. */
    public synchronized void holdTournament(long millis) {
        tournamentEnd = System.currentTimeMillis() + millis;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer server = start(port);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- starting state

    private void seed() {
        Player alice = account(1001, "alice", "secret1", "alice@example.org");
        alice.xp = 470;
        alice.elo = 1040;
        alice.setDeck(101, 102, 104, 105, 151);
        own(alice, 101, 2, 102, 1, 103, 1, 104, 1, 105, 2, 106, 1, 108, 2, 111, 1, 151, 1, 152, 1, 153, 1);

        Player bob = account(1002, "bob", "secret2", "bob@example.org");
        bob.xp = 160;
        bob.elo = 1010;
        bob.setDeck(102, 103, 106, 107, 152);
        own(bob, 102, 1, 103, 3, 106, 3, 107, 1, 109, 1, 110, 2, 152, 2, 153, 1);

        long day = 24L * 3600 * 1000;
        market.list(bob, 103, 40, 3 * day);
        market.list(bob, 106, 65, day);
        market.list(bob, 106, 80, 9 * day);
        market.list(bob, 110, 120, 0);
        market.list(bob, 152, 30, 6 * day);
        market.recordSale(bob, 104, 50, 2 * day);
        market.list(alice, 108, 55, 2 * day);
        market.recordSale(alice, 102, 20, 4 * day);
        market.recordSale(alice, 104, 35, 20 * day);
    }

    private Player account(int id, String login, String password, String email) {
        Player p = new Player(id, login);
        p.password = password;
        p.email = email;
        p.registered = true;
        players.put(id, p);
        return p;
    }

    private static void own(Player p, int... idCountPairs) {
        for (int i = 0; i < idCountPairs.length; i += 2) {
            p.add(idCountPairs[i], idCountPairs[i + 1]);
        }
    }

    /** New lazy device account (login Unregistered) with a starter deck and collection. */
    Player newLazy(String udid) {
        Player p = new Player(nextLazyId++, Player.LAZY_LOGIN);
        p.udid = udid;
        p.xp = 0;
        p.setDeck(101, 102, 103, 104, 151);
        own(p, 101, 1, 102, 1, 103, 1, 104, 1, 105, 1, 108, 1, 111, 1, 151, 1, 153, 1);
        players.put(p.id, p);
        return p;
    }

    Player lazyByUdid(String udid) {
        for (Player p : players.values()) {
            if (!p.registered && udid.equals(p.udid)) {
                return p;
            }
        }
        return null;
    }

    Player registeredByLogin(String login) {
        for (Player p : players.values()) {
            if (p.registered && p.login.equalsIgnoreCase(login)) {
                return p;
            }
        }
        return null;
    }

    // ---- HTTP frame

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            reply = route(new Call(exchange));
        } catch (Exception | Error e) {
            e.printStackTrace();
            reply = Reply.text("KO\tSERVER ERROR");
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
            }
            exchange.sendResponseHeaders(200, reply.body.length);
            out.write(reply.body);
        } catch (IOException e) {
            // client went away
        } finally {
            exchange.close();
        }
    }

    private Reply route(Call c) {
        if (c.rawPath.startsWith("/Moonga/prices/")) {
            return prices(c.rawPath.substring("/Moonga/prices/".length()));
        }
        if (!c.rawPath.startsWith(BASE)) {
            return unknown(c.rawPath);
        }
        String rel = c.path;
        if (rel.startsWith("cards/retina/")) {
            return image(rel);
        }
        if (rel.startsWith("android/")) {
            return page(rel.substring("android/".length()), c.get("lang", "en"));
        }
        synchronized (this) {
            attachSession(c);
            if (rel.startsWith("cp/apiPlayers/resetPassword/")) {
                return profile.resetPassword(
                        Call.decode(rel.substring("cp/apiPlayers/resetPassword/".length()), StandardCharsets.UTF_8));
            }
            switch (rel) {
                case "loginmng.tran.login.php":
                    return login(c);
                case "api.update.php":
                    return apiUpdate(c);
                case "tools/tool.plistMaker.php":
                    return Reply.xml(cards.plist());
                case "mmo.getOnlineUsers.php":
                    return onlineUsers();
                case "result.php":
                    return duels.resultFile(c);
                default:
                    break;
            }
            if ("api.profile.php".equals(rel) && "lazyregister".equals(c.get("action"))) {
                return profile.lazyRegister(c);
            }
            if (!SESSION_CALLS.contains(rel)) {
                return unknown(rel);
            }
            if (c.player == null) {
                return Reply.noSession();
            }
            switch (rel) {
                case "account.getuserinfo.php":
                    return userInfo(c.player);
                case "account.deck.php":
                    return Reply.text(new Out().ints("DECK", c.player.deck));
                case "deck.manager.php":
                    return modifyDeck(c);
                case "account.collection.php":
                    return collection(c);
                case "api.profile.php":
                    return profile.handle(c);
                case "api.chat.php":
                    return chat.handle(c);
                case "api.market.php":
                    return market.handle(c);
                case "transactions/transaction.giveBooster.php":
                    return shop.buyBooster(c);
                case "transactions/transaction.buyCredits.php":
                    return shop.paymentCheck(c);
                case "dl.iniduel.php":
                    return duels.initDuel(c);
                case "dl.tran.speedsearch.php":
                    return duels.search(c);
                case "ajax_playduel.php":
                    return duels.playDuel(c);
                case "engine.game.php":
                    return duels.engineGame(c);
                default:
                    return duels.engineResult(c);
            }
        }
    }

    private static Reply unknown(String path) {
        return Reply.text(new Out().line("KO", "UNKNOWN CALL", path));
    }

    private void attachSession(Call c) {
        Integer id = c.sessionId == null ? null : sessions.get(c.sessionId);
        c.player = id == null ? null : players.get(id);
        if (c.player != null) {
            c.player.lastSeen = System.currentTimeMillis();
        }
    }

    // ---- login and account calls

    private Reply login(Call c) {
        String pseudo = c.get("pseudo", "").trim();
        String mdp = c.get("mdp", "");
        String udid = c.get("UDID", "").trim();
        String crypto = c.get("crypto", "");
        if (!crypto.isEmpty() && !crypto.equalsIgnoreCase(md5Hex("YOUR_API_KEY/" + udid + "/0"))) {
            return Reply.text("KO_NOT_GENUINE_REQUEST");
        }
        Player p;
        if (!pseudo.isEmpty() || !mdp.isEmpty()) {
            p = registeredByLogin(pseudo);
            if (p == null || !p.password.equals(mdp)) {
                return Reply.text("KO_LOGIN");
            }
        } else {
            if (udid.isEmpty()) {
                return Reply.text("KO_LOGIN");
            }
            p = lazyByUdid(udid);
            if (p == null) {
                return Reply.text("NEW_USER_PROMPT");
            }
        }
        String lang = c.get("language", "");
        if (Set.of("en", "fr", "jp").contains(lang)) {
            p.lang = lang;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, p.id);
        p.lastSeen = System.currentTimeMillis();
        Out o = new Out()
                .line(p.registered ? "OK_INIT" : "OK_LAZY_UDID")
                .line("LOGIN", p.login)
                .line("USER_ID", p.id)
                .line("SERVER_REFRESH", SERVER_REFRESH)
                .line("LANGUAGE", p.lang)
                .line("SHOP URL", "http://" + c.host() + BASE + "shop");
        duels.waitingDuel(p, o);
        Reply r = Reply.text(o);
        r.cookie = COOKIE + "=" + sid + "; Path=/";
        return r;
    }

    private Reply apiUpdate(Call c) {
        return Reply.text(new Out()
                .line("CARDS URL", "http://" + c.host() + BASE + "cards/")
                .line("CARDS PLIST", Cards.PLIST_TIMESTAMP, "tools/tool.plistMaker.php"));
    }

    private Reply userInfo(Player p) {
        int rank = 1;
        for (Player o : players.values()) {
            if (o.elo > p.elo) {
                rank++;
            }
        }
        Out o = new Out()
                .line("INFO", p.login, p.id, p.email.isEmpty() ? "-" : p.email, p.registered ? 1 : 0, p.silver, p.xp)
                .line("COPPERCOINS", p.copper)
                .line("GRADE", p.grade())
                .line("XP NEXT GRADE", p.gradeNext(), p.gradeStart())
                .line("ELO", p.elo, rank);
        long left = (tournamentEnd - System.currentTimeMillis()) / 1000;
        if (left > 0) {
            o.line("TOURNAMENT", String.format("%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tournamentEnd)), p.tournamentPoints);
        }
        return Reply.text(o);
    }

    private Reply onlineUsers() {
        long now = System.currentTimeMillis();
        int n = 1; // the duel bot is always there
        for (Player p : players.values()) {
            if (now - p.lastSeen < ONLINE_WINDOW_MS) {
                n++;
            }
        }
        return Reply.text(new Out().line("ONLINE PLAYERS", n));
    }

    private Reply collection(Call c) {
        int code = "support".equals(c.get("filter")) ? Cards.SUPPORT : Cards.ATTACK;
        Out o = new Out();
        for (Map.Entry<Integer, Integer> e : c.player.collection.entrySet()) {
            Cards.Card card = cards.get(e.getKey());
            if (card != null && card.code == code) {
                o.line("CARD", card.id, e.getValue(), c.player.inDeck(card.id) ? 1 : 0);
            }
        }
        if (o.isEmpty()) {
            o.line("COLLECTION", "EMPTY");
        }
        return Reply.text(o);
    }

    /** Swap a deck slot; failures other than KO_ALREADY_IN_DECK carry the unchanged DECK line. */
    private Reply modifyDeck(Call c) {
        Player p = c.player;
        int slot = c.getInt("slot", 0);
        int id = c.getInt("card_id", 0);
        Cards.Card card = cards.get(id);
        String refused = null;
        if (!"swap".equals(c.get("action"))) {
            refused = "UNKNOWN ACTION";
        } else if (slot < 1 || slot > 5) {
            refused = "INVALID SLOT";
        } else if (card == null) {
            refused = "UNKNOWN CARD";
        } else if (p.inDeck(id)) {
            return Reply.text("KO_ALREADY_IN_DECK");
        } else if (p.count(id) < 1) {
            refused = "NOT OWNED";
        } else if (slot <= 4 ? !card.isBaseAttack() : card.code != Cards.SUPPORT) {
            refused = "NOT ALLOWED IN THIS SLOT";
        }
        Out o = new Out();
        if (refused != null) {
            o.line("SWAP REFUSED", refused);
        } else {
            p.deck[slot - 1] = id;
        }
        return Reply.text(o.ints("DECK", p.deck));
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02X", x & 0xFF));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- static content

    /** Placeholder card image: one card-shaped rectangle in a colour derived from the id. */
    private Reply image(String rel) {
        String[] parts = rel.split("/");
        boolean small = parts.length >= 3 && "small".equals(parts[parts.length - 3]);
        String file = parts[parts.length - 1];
        int id = 0;
        for (int i = 0; i < file.length() && Character.isDigit(file.charAt(i)) && i < 9; i++) {
            id = id * 10 + (file.charAt(i) - '0');
        }
        final int cardId = id;
        return Reply.image(images.computeIfAbsent((small ? "s" : "l") + id, k -> draw(cardId, small)));
    }

    private static byte[] draw(int id, boolean small) {
        int w = small ? 56 : 224;
        int h = small ? 78 : 314;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(40, 40, 48));
        g.fillRect(0, 0, w, h);
        float hue = (float) ((id * 0.618033988749895) % 1.0);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
        int m = Math.max(2, w / 20);
        g.fillRoundRect(m, m, w - 2 * m, h - 2 * m, w / 6, w / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Reply page(String file, String lang) {
        String name = file.endsWith(".php") ? file.substring(0, file.length() - 4) : file;
        String title = PAGES.getOrDefault(name, "Page");
        String l = Cards.escape(lang);
        return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1>\n<p>Stand-in page android/" + Cards.escape(file)
                + ", language " + l + ".</p></body></html>\n");
    }

    private static Reply prices(String country) {
        String[] amounts;
        switch (country.toLowerCase(Locale.ROOT)) {
            case "us":
                amounts = new String[] {"0.99", "4.99", "9.99", "19.99"};
                break;
            case "uk":
                amounts = new String[] {"0.79", "3.99", "7.99", "15.99"};
                break;
            default:
                amounts = new String[] {"0.89", "4.49", "8.99", "17.99"};
                break;
        }
        Out o = new Out();
        int i = 0;
        for (String pack : ShopService.PACKS.keySet()) {
            o.line(pack, amounts[i++]);
        }
        return Reply.text(o);
    }
}
