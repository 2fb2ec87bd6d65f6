/*
 * Answers every path with a 404 page from a local HTTP server and asks GetPlist for a property
 * list there three times. Each call must reach the callback, and each must report NO_SESSION. The
 * callback records the status from both the success and the failure path, so the test does not
 * depend on which path is taken.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.functions.GetPlist;
import standin.host.Host;

public class MissingPageTest extends AppTest {

    @Test
    public void aPageAnsweredNotFoundTellsOfNoSessionEachTimeItIsAskedFor() throws Exception {
        MenuActivity activity = signIn();
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // Each request gets the same small HTML body, sent with its exact length.
            byte[] page = "<html>Not Found</html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            // A thread-safe list, since the callbacks may run off the test thread.
            List<StatusCode> answers = new CopyOnWriteArrayList<>();
            MoongaFunctionResult answer = new MoongaFunctionResult() {
                @Override
                public void functionSucceeded(MoongaStatus status) {
                    answers.add(status.getStatusCode());
                }

                @Override
                public void functionFailed(MoongaStatus status) {
                    answers.add(status.getStatusCode());
                }
            };
            String missing = "http://127.0.0.1:" + site.getAddress().getPort() + "/cards.plist";
            // Three calls in a row check that repeated requests for the same missing page give the
            // same outcome.
            for (int i = 0; i < 3; i++) {
                new GetPlist(activity, missing).execute(answer);
            }
            assertTrue("each call is answered", Host.runUntil(() -> answers.size() == 3, 20000));
            assertEquals(List.of(StatusCode.NO_SESSION, StatusCode.NO_SESSION, StatusCode.NO_SESSION), answers);
        } finally {
            // The local server is stopped even when an assertion fails, which frees its port.
            site.stop(0);
        }
    }
}
