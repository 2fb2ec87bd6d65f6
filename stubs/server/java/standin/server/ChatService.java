// Part of the test stand-in for the game server that can't be had: the chat rooms
// (POST api.chat.php, actions get, send and viewRooms; rooms 3 English, 1 French, 4 Japanese).
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

final class ChatService {
    /** Messages returned by one get. */
    static final int PAGE = 50;

    static final class Message {
        final String user;
        final String time;
        /** Percent-encoded UTF-8 text, as the client sends and reads it. */
        final String text;

        Message(String user, String time, String text) {
            this.user = user;
            this.time = time;
            this.text = text;
        }
    }

    private final Map<Integer, String> names = new LinkedHashMap<>();
    /** Newest first. */
    private final Map<Integer, Deque<Message>> rooms = new LinkedHashMap<>();

    ChatService() {
        room(3, "English", "Moderator", "Welcome to the English room!", "bob", "Anyone up for a duel?");
        room(1, "French", "Moderator", "Bienvenue dans le salon fran\u00e7ais !", "alice", "Bonjour \u00e0 tous");
        room(4, "Japanese", "Moderator", "\u3088\u3046\u3053\u305d\uff01", "bob", "\u3053\u3093\u306b\u3061\u306f");
    }

    private void room(int id, String name, String... userText) {
        names.put(id, name);
        Deque<Message> messages = new ArrayDeque<>();
        for (int i = 0; i < userText.length; i += 2) {
            messages.addFirst(new Message(userText[i], now(), encode(userText[i + 1])));
        }
        rooms.put(id, messages);
    }

    Reply handle(Call c) {
        String action = c.get("action", "");
        Deque<Message> room = rooms.get(c.getInt("room", -1));
        switch (action) {
            case "get": {
                if (room == null || room.isEmpty()) {
                    return Reply.text("KO\tNO SUCH ROOM");
                }
                Out o = new Out();
                int n = 0;
                for (Message m : room) {
                    if (n++ == PAGE) {
                        break;
                    }
                    o.line("message", m.user, m.time, m.text);
                }
                return Reply.text(o);
            }
            case "send": {
                String text = c.get("message", "").trim();
                if (room == null || text.isEmpty()) {
                    return Reply.text("KO\tMESSAGE REFUSED");
                }
                room.addFirst(new Message(c.player.login, now(), encode(decode(text))));
                return Reply.text("MESSAGE SENT");
            }
            case "viewRooms": {
                Out o = new Out();
                for (Map.Entry<Integer, String> e : names.entrySet()) {
                    o.line("room", e.getKey(), e.getValue());
                }
                return Reply.text(o);
            }
            default:
                return Reply.text("KO\tUNKNOWN ACTION");
        }
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** The sent text is percent-encoded; a malformed one is taken as plain text. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Stored re-encoded so that the client's URL decoding always works. */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
