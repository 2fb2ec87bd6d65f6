/*
 * Walks back from the play screen to home, then answers the leave question on home twice: the
 * right button keeps the process alive, the left one kills it, as ShadowProcess records.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class BackTest extends AppTest {

    @Test
    public void backReturnsToTheParentAndOnHomeAsksWhetherToLeave() throws Exception {
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));

        // One back press from the play screen brings home back, where the play button is found
        // again.
        activity.onBackPressed();
        settle();
        assertNotNull(activity.findViewById(R.id.home_btplay));

        activity.onBackPressed();
        settle();
        assertTrue(dialogSays(activity.getString(R.string.leave_moonga)));
        tap(dialog().findViewById(R.id.dialog_btn_right));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.onBackPressed();
        settle();
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
