package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkFailureTest extends AppTest {

    @Test
    public void withTheServerDownTheAppSaysItCannotReachIt() throws Exception {
        server.stop();

        MenuActivity activity = signIn();

        assertTrue(dialogSays(activity.getString(R.string.no_network_connection)));
    }
}
