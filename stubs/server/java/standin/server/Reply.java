// Part of the test stand-in for the game server that can't be had: one HTTP reply (always 200,
// always a Content-Type and a non-empty body).
package standin.server;

import java.nio.charset.StandardCharsets;

final class Reply {
    final String type;
    final byte[] body;
    /** Set-Cookie value, or null. */
    String cookie;

    private Reply(String type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    static Reply text(Out out) {
        String s = out.isEmpty() ? "OK\n" : out.toString();
        return new Reply("text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String... lines) {
        Out out = new Out();
        for (String line : lines) {
            out.line((Object[]) line.split("\t", -1));
        }
        return text(out);
    }

    /** XML is read by the client as ISO-8859-1 whatever the declaration says. */
    static Reply xml(String xml) {
        return new Reply("text/xml; charset=ISO-8859-1", xml.getBytes(StandardCharsets.ISO_8859_1));
    }

    static Reply html(String html) {
        return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply image(byte[] jpeg) {
        return new Reply("image/jpeg", jpeg);
    }

    /** The client's session error: the two lines KO and NO SESSION. */
    static Reply noSession() {
        return text("KO", "NO SESSION");
    }
}
