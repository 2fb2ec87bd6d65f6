/*
 * Opens the sign-in form from the profile page and asks for a password reset twice through the
 * reset dialog. An email the server knows must produce the mail-sent message, and an unknown name
 * must produce the not-found one.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class ResetPasswordTest extends AppTest {

    @Test
    public void aKnownPlayerIsSentAMailAndAnUnknownOneIsNotFound() throws Exception {
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.btn_profiles));
        tap(activity.findViewById(R.id.register_already_have));

        askReset(activity, "alice@example.org");
        assertTrue(dialogSays("Email was sent"));
        // The first message dialog is closed before the second reset is asked for.
        tap(dialog().findViewById(R.id.dialog_btn_left));

        askReset(activity, "alice smith");
        assertTrue(dialogSays("Memeber not found"));
    }

    /**
     * Taps the forgot-password link each time, so the reset dialog is open when its field is
     * filled and its send button tapped.
     */
    private static void askReset(MenuActivity activity, String who) throws Exception {
        tap(activity.findViewById(R.id.login_forget_password));
        ((EditText) dialog().findViewById(R.id.reset_info)).setText(who);
        tap(dialog().findViewById(R.id.reset_send));
    }
}
