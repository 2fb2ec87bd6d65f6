/*
 * Stores an account name and password in the preferences, signs in with them and opens the profile
 * page. It then tries three invalid saves, each of which must show its own error dialog: an empty
 * old password, a confirmation that differs, and a wrong old password. A valid save with a new
 * email must report success and keep the player signed in under the same login. It must also write
 * the new password and email back to the preferences.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class ProfileTest extends AppTest {

    @Test
    public void aPlayerChangesEmailAndPasswordAfterGivingTheOldOne() throws Exception {
        // Written before signIn so the sign-in uses this stored account rather than a fresh one.
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "secret1");
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.btn_profiles));
        assertEquals("alice", ((TextView) activity.findViewById(R.id.profile_usrname)).getText().toString());

        save(activity, "", "moonga9", "moonga9");
        assertTrue(dialogSays(activity.getString(R.string.password_not_null)));
        save(activity, "secret1", "moonga9", "moonga8");
        assertTrue(dialogSays(activity.getString(R.string.text_password_comp_failed)));
        save(activity, "secret2", "moonga9", "moonga9");
        assertTrue(dialogSays(activity.getString(R.string.invalid_old_password)));

        ((EditText) activity.findViewById(R.id.profile_email)).setText("alice@moonga.org");
        save(activity, "secret1", "moonga9", "moonga9");
        assertTrue(dialogSays("Profile saved"));
        tap(dialog().findViewById(R.id.dialog_btn_left));

        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        assertEquals("alice", PlayBox.getInstance().getPlayer().getLogin());
        assertEquals("moonga9", Preferences.getStringValue(activity, "Moonga", "pass"));
        assertEquals("alice@moonga.org", Preferences.getStringValue(activity, "Moonga", "email"));
    }

    /**
     * Fills the old, new and confirmation fields and taps save; the caller checks the dialog this
     * brings up.
     */
    private static void save(MenuActivity activity, String old, String password, String confirm) throws Exception {
        ((EditText) activity.findViewById(R.id.profile_oldpass)).setText(old);
        ((EditText) activity.findViewById(R.id.profile_newpass)).setText(password);
        ((EditText) activity.findViewById(R.id.profile_confirm)).setText(confirm);
        tap(activity.findViewById(R.id.profile_save));
    }
}
