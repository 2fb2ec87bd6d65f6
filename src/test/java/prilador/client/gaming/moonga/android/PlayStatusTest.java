package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class PlayStatusTest extends AppTest {

    @Test
    public void playShowsThePlayersCoinsEloXpGradeAndTheOnlineCount() throws Exception {
        MenuActivity activity = signIn();

        tap(activity.findViewById(R.id.home_btplay));

        assertEquals("Unregistered", text(activity, R.id.play_userinfo_username));
        assertEquals("250", text(activity, R.id.play_userinfo_silvercoins));
        assertEquals("500", text(activity, R.id.play_userinfo_coppercoins));
        assertEquals("1000", text(activity, R.id.play_userinfo_elo));
        assertEquals("0", text(activity, R.id.play_userinfo_xp));
        assertEquals("cuivre", ((MoongaGradeBar) activity.findViewById(R.id.play_gradebar)).getGrade().getGradeName());
        assertTrue(text(activity, R.id.play_playerscount).matches("[0-9]+ players?"));
    }

    private static String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
