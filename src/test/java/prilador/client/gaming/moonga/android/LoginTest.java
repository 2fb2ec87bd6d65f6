/*
 * Starts with a saved name and an old password, so the automatic sign-in fails. It then logs in
 * from the login form: a wrong password is refused and leaves the player logged out, and the right
 * one logs her in, saves the new password and shows her name.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaAPI;

public class LoginTest extends AppTest {

    @Test
    public void aPlayerWhosePasswordChangedLogsInAgainFromTheProfile() throws Exception {
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "before1");
        MenuActivity activity = signIn();
        assertTrue(dialogSays(activity.getString(R.string.login_failed)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        // Going through Play, then profiles, then closing the profile brings up the login fields
        // that logIn fills.
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.btn_profiles));
        tap(activity.findViewById(R.id.profile_close));

        logIn(activity, "alice", "wrong1");
        assertTrue(dialogSays(activity.getString(R.string.invalid_password)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        assertFalse(MoongaAPI.getInstance().getCurrentState().isLogged());

        logIn(activity, "alice", "secret1");
        assertTrue(dialogSays(activity.getString(R.string.logged_now)));
        tap(dialog().findViewById(R.id.dialog_btn_left));

        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        // The saved password must now be the new one rather than before1.
        assertEquals("secret1", Preferences.getStringValue(activity, "Moonga", "pass"));
        assertEquals("alice", ((TextView) activity.findViewById(R.id.play_userinfo_username)).getText().toString());
    }

    /**
     * Fills both login fields and taps the login button; the caller checks the dialog that
     * follows.
     */
    private static void logIn(MenuActivity activity, String name, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        tap(activity.findViewById(R.id.login_login));
    }
}
