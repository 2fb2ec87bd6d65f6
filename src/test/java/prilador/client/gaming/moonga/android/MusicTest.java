/*
 * Records every MediaPlayer the app creates and checks three things: the main theme plays when the
 * menu shows, it stops when the menu pauses, and recreating the menu ends the earlier players and
 * starts the theme again.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import prilador.client.android.util.Sound;

public class MusicTest extends AppTest {

    @Test
    public void theMainThemePlaysOnTheMenuAndPausesWithIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener keeps each player, so their state can be checked after the menu that
        // owned them is gone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        signIn();
        assertTrue(Sound.getInstance().isPlaying("maintheme"));

        app.pause();
        assertFalse(Sound.getInstance().isPlaying("maintheme"));

        // The menu is made anew: the music it had is let go, and the theme plays once more.
        app.stop().destroy();
        List<MediaPlayer> earlier = new ArrayList<>(players);
        signIn();
        for (MediaPlayer player : earlier) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertTrue(Sound.getInstance().isPlaying("maintheme"));
    }
}
