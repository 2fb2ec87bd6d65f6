// Part of the test stand-in for the game server that can't be had: accounts' profile calls
// (POST api.profile.php actions lazyregister, lazytoregister and update) and the password reset
// (GET cp/apiPlayers/resetPassword/<pseudo or email>).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class ProfileService {
    static final int MIN_PASSWORD = 6;
    private static final Set<String> FORBIDDEN = Set.of("password", "123456", "qwerty", "azerty", "secret");
    private static final Set<String> RESERVED = Set.of(Player.LAZY_LOGIN.toLowerCase(Locale.ROOT),
            DuelService.BOT_NAME.toLowerCase(Locale.ROOT), DuelService.COMPUTER_NAME.toLowerCase(Locale.ROOT));

    private final GameServer server;
    /** Reset mails "sent" (address and text), newest last. */
    final List<String> outbox = new ArrayList<>();

    ProfileService(GameServer server) {
        this.server = server;
    }

    /** Creates the lazy account of a device (idempotent). */
    Reply lazyRegister(Call c) {
        String udid = c.get("UDID", "").trim();
        if (udid.isEmpty()) {
            return Reply.text("KO\tNO UDID");
        }
        if (server.lazyByUdid(udid) == null) {
            server.newLazy(udid);
        }
        return Reply.text("OK LAZY REGISTERED");
    }

    Reply handle(Call c) {
        switch (c.get("action", "")) {
            case "lazytoregister":
                return register(c);
            case "update":
                return update(c);
            default:
                return Reply.text("KO\tUNKNOWN ACTION");
        }
    }

    /** Turns the session's lazy account into a registered one. */
    private Reply register(Call c) {
        Player p = c.player;
        Out o = new Out().line("LAZYTOREGISTER");
        if (p.registered) {
            return Reply.text(o.line("ALREADY REGISTERED"));
        }
        String pseudo = c.get("pseudo", "").trim();
        String password = c.get("password", "");
        String passwordError = passwordError(password, pseudo);
        String nicknameError = null;
        if (!alphanumeric(pseudo)) {
            nicknameError = "NOT ALPHANUM";
        } else if (server.registeredByLogin(pseudo) != null || RESERVED.contains(pseudo.toLowerCase(Locale.ROOT))) {
            nicknameError = "ALREADY TAKEN";
        }
        if (passwordError != null || nicknameError != null) {
            if (passwordError != null) {
                o.line("PASSWORD", passwordError);
            }
            if (nicknameError != null) {
                o.line("NICKNAME", nicknameError);
            }
            return Reply.text(o);
        }
        p.login = pseudo;
        p.password = password;
        p.email = c.get("email", "").trim();
        p.newsletter = "1".equals(c.get("newsletter_subscribe"));
        p.registered = true;
        p.udid = null;
        return Reply.text(o.line("REGISTRATION DONE"));
    }

    /** Email and password change, checked against the old password. */
    private Reply update(Call c) {
        Player p = c.player;
        Out o = new Out().line("UPDATE PROFILE");
        if (!p.registered || !p.password.equals(c.get("old_password", ""))) {
            return Reply.text(o); // no UPDATE DONE: wrong old password
        }
        String email = c.get("email", "").trim();
        if (!email.isEmpty()) {
            p.email = email;
        }
        String password = c.get("password", "");
        String result;
        if (password.isEmpty()) {
            result = "EMPTY";
        } else {
            result = passwordError(password, p.login);
            if (result == null) {
                p.password = password;
                result = "UPDATED";
            }
        }
        return Reply.text(o.line("UPDATE DONE").line("PASSWORD", result));
    }

    Reply resetPassword(String who) {
        String w = who.trim();
        for (Player p : server.players.values()) {
            if (p.registered && !w.isEmpty() && !p.email.isEmpty()
                    && (p.login.equalsIgnoreCase(w) || p.email.equalsIgnoreCase(w))) {
                outbox.add(p.email + ": password reset link for " + p.login);
                return Reply.text("EMAIL SENT");
            }
        }
        return Reply.text("MEMBER NOT FOUND");
    }

    private static String passwordError(String password, String pseudo) {
        if (!alphanumeric(password)) {
            return password.isEmpty() ? "TOO SHORT" : "NOT ALPHANUM";
        }
        if (password.length() < MIN_PASSWORD) {
            return "TOO SHORT";
        }
        if (password.equalsIgnoreCase(pseudo) || FORBIDDEN.contains(password.toLowerCase(Locale.ROOT))) {
            return "FORBIDDEN";
        }
        return null;
    }

    private static boolean alphanumeric(String s) {
        return !s.isEmpty() && s.chars().allMatch(ch -> ch < 128 && Character.isLetterOrDigit(ch));
    }
}
