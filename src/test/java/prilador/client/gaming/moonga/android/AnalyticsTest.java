/*
 * Signs in and expects "Start session" under the FlurryManager log tag, then pauses, stops and
 * destroys the activity and expects "Stop session".
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest {

    @Test
    public void theMenuStartsAndStopsTheAnalyticsSession() throws Exception {
        signIn();
        assertTrue(logged("Start session"));

        app.pause().stop().destroy();
        assertTrue(logged("Stop session"));
    }

    private static boolean logged(String message) {
        // Matches a whole message, not a part of one.
        return ShadowLog.getLogsForTag("FlurryManager").stream().anyMatch(item -> item.msg.equals(message));
    }
}
