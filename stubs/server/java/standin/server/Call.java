// Part of the test stand-in for the game server that can't be had: one incoming request with its
// path, query and form parameters and the session cookie.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Call {
    final HttpExchange exchange;
    /** Raw request path, e.g. /RCAndroid/api.market.php */
    final String rawPath;
    /** Path below /RCAndroid/ (raw), or the raw path when outside it. */
    final String path;
    final Map<String, String> query;
    final Map<String, String> form;
    final String sessionId;
    /** The session's player, or null. */
    Player player;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        rawPath = exchange.getRequestURI().getRawPath();
        path = rawPath.startsWith(GameServer.BASE) ? rawPath.substring(GameServer.BASE.length()) : rawPath;
        query = parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = exchange.getRequestBody().readAllBytes();
        form = parse(new String(body, StandardCharsets.ISO_8859_1), formCharset());
        sessionId = cookie(exchange.getRequestHeaders().get("Cookie"), GameServer.COOKIE);
    }

    /** A form field, else a query parameter, else null. */
    String get(String name) {
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    String get(String name, String otherwise) {
        String v = get(name);
        return v != null ? v : otherwise;
    }

    int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(get(name, "").trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** host[:port] the client used, for absolute URLs. */
    String host() {
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) {
            h = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return h;
    }

    private Charset formCharset() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            int i = type.toLowerCase(Locale.ROOT).indexOf("charset=");
            if (i >= 0) {
                try {
                    return Charset.forName(type.substring(i + 8).split(";")[0].trim().replace("\"", ""));
                } catch (RuntimeException e) {
                    // unknown charset: fall back below
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    static Map<String, String> parse(String encoded, Charset charset) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k, charset), decode(v, charset));
        }
        return map;
    }

    static String decode(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset.name());
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
