package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import standin.host.Host;
import standin.server.GameServer;

public class NetworkFailureTest extends AppTest {

    @Test
    public void withTheServerDownTheAppSaysItCannotReachIt() throws Exception {
        server.stop();

        MenuActivity activity = signIn();

        assertTrue(dialogSays(activity.getString(R.string.no_network_connection)));
    }

    @Test
    public void theAppSignsInAgainOnceTheServerIsBack() throws Exception {
        MenuActivity activity = signIn();
        server.stop();
        app.pause().resume();
        settle();
        assertTrue(dialogSays(activity.getString(R.string.no_network_connection)));

        // The server is back, without the session it knew.
        server = GameServer.start(Host.serverPort());
        app.pause().resume();
        settle();
        tap(activity.findViewById(R.id.home_btplay));
        assertEquals("Unregistered", ((TextView) activity.findViewById(R.id.play_userinfo_username)).getText().toString());
    }
}
