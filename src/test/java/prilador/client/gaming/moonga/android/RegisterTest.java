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

        ((EditText) activity.findViewById(R.id.register_username)).setText("carol");
        ((EditText) activity.findViewById(R.id.register_password)).setText("moonga7");
        ((EditText) activity.findViewById(R.id.register_confirm_password)).setText("moonga7");
        ((EditText) activity.findViewById(R.id.register_email)).setText("carol@example.org");
        tap(activity.findViewById(R.id.register_radio));
        tap(activity.findViewById(R.id.register_create));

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
}
