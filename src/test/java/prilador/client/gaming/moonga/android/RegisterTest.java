/*
 * Starts from the unregistered account a fresh sign-in creates, opens the profile page and submits
 * the registration form five times. The first four submissions are bad and each must show its
 * error: an empty password, a confirmation that differs, a too-short password on a name already
 * taken, and a name with a disallowed character. The last, with an email and the radio button
 * ticked, must succeed and store the new name, password and email. It must also leave the player
 * signed in under that name and relabel the profiles button.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class RegisterTest extends AppTest {

    @Test
    public void anUnregisteredPlayerCreatesAnAccountAndIsSignedInWithIt() throws Exception {
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.btn_profiles));

        create(activity, "carol", "", "");
        assertTrue(dialogSays(activity.getString(R.string.text_username_password_isnotnull)));
        create(activity, "carol", "moonga7", "moonga8");
        assertTrue(dialogSays(activity.getString(R.string.text_password_comp_failed)));
        // Both faults are reported together in one dialog, in this order, joined by a single
        // space.
        create(activity, "bob", "moon", "moon");
        assertTrue(dialogSays(activity.getString(R.string.password_too_short) + " "
                + activity.getString(R.string.username_not_available)));
        create(activity, "carol!", "moonga7", "moonga7");
        assertTrue(dialogSays(activity.getString(R.string.username_invalid_characters)));

        ((EditText) activity.findViewById(R.id.register_email)).setText("carol@example.org");
        // The radio button is ticked only before the successful submission.
        tap(activity.findViewById(R.id.register_radio));
        create(activity, "carol", "moonga7", "moonga7");
        assertTrue(dialogSays(activity.getString(R.string.register_succeeded)));
        tap(dialog().findViewById(R.id.dialog_btn_left));

        assertEquals("carol", Preferences.getStringValue(activity, "Moonga", "pseudo"));
        assertEquals("moonga7", Preferences.getStringValue(activity, "Moonga", "pass"));
        assertEquals("carol@example.org", Preferences.getStringValue(activity, "Moonga", "email"));
        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        assertEquals("carol", PlayBox.getInstance().getPlayer().getLogin());
        assertEquals(activity.getString(R.string.profile),
                ((Button) activity.findViewById(R.id.btn_profiles)).getText().toString());
    }

    /**
     * Fills the name, password and confirmation fields and taps create; callers then read the
     * resulting dialog.
     */
    private static void create(MenuActivity activity, String name, String password, String confirm) throws Exception {
        ((EditText) activity.findViewById(R.id.register_username)).setText(name);
        ((EditText) activity.findViewById(R.id.register_password)).setText(password);
        ((EditText) activity.findViewById(R.id.register_confirm_password)).setText(confirm);
        tap(activity.findViewById(R.id.register_create));
    }
}
