/*
 * Holds a tournament on the server for an hour, then taps each web-page button on the home and
 * play screens. Each tap must load the expected server address into the web view, and that page
 * must carry the expected heading. Back must then return to the screen the tap came from. With the
 * tournament held, the play screen must also offer a leaderboard.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class WebPagesTest extends AppTest {

    @Test
    public void homeAndPlayButtonsShowTheServersPagesAndBackReturns() throws Exception {
        server.holdTournament(3600000);
        MenuActivity activity = signIn();

        read(R.id.home_btpfaq, "FAQ", "FAQ");
        read(R.id.home_credits, "credits", "Credits");
        read(R.id.home_links, "moongaOnline", "Online");

        tap(activity.findViewById(R.id.home_btplay));
        read(R.id.play_ranking, "ranking", "Ranking");
        read(R.id.play_onlineplayers, "onlinePlayers", "Online players");
        assertTrue(shown(activity.findViewById(R.id.play_tournament_layout)).contains("Leaderboard"));
        read(R.id.play_tournament_leaderboard, "tournament", "Tournament");
    }

    private void read(int button, String file, String title) throws Exception {
        // Before the tap, notes which screen is showing: the play button means home, otherwise the
        // rules button means the play screen; after back, that view must be found again.
        int back = app.get().findViewById(R.id.home_btplay) != null ? R.id.home_btplay : R.id.btn_rules;
        tap(app.get().findViewById(button));
        // Each address is the server base, then 'android/', the file name with '.php', and the
        // English language parameter.
        String address = server.baseUrl() + "android/" + file + ".php?lang=en";
        assertEquals(address, shadowOf((WebView) app.get().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page(address).contains("<h1>" + title + "</h1>"));
        app.get().onBackPressed();
        settle();
        assertNotNull(app.get().findViewById(back));
    }
}
