/*
 * Checks the no-network dialog both when the server is down at sign-in and when it goes down
 * later. Once the server comes back without the old session, the app carries on as an unregistered
 * player.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;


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
        // After pausing and resuming, the app contacts the server again, and the failed attempt
        // brings up the dialog.
        app.pause().resume();
        settle();
        assertTrue(dialogSays(activity.getString(R.string.no_network_connection)));

        // The server is back, without the session it knew.
        startServer();
        app.pause().resume();
        settle();
        tap(activity.findViewById(R.id.home_btplay));
        assertEquals("Unregistered", ((TextView) activity.findViewById(R.id.play_userinfo_username)).getText().toString());
    }
}
