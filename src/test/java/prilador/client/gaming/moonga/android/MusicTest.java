package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.android.util.Sound;

public class MusicTest extends AppTest {

    @Test
    public void theMainThemePlaysOnTheMenuAndPausesWithIt() throws Exception {
        signIn();
        assertTrue(Sound.getInstance().isPlaying("maintheme"));

        app.pause();
        assertFalse(Sound.getInstance().isPlaying("maintheme"));
    }
}
