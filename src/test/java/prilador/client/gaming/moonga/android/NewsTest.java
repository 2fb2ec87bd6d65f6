/*
 * Checks that the news button on the home screen and the news button in the online tab both switch
 * the online view to news and load the server's English news page, which contains the News
 * heading.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ViewSwitcher;

import org.junit.Test;

public class NewsTest extends AppTest {

    @Test
    public void homesNewsAndTheOnlineTabsNewsShowTheServersNewsPage() throws Exception {
        MenuActivity activity = signIn();
        // The expected address is built from the server's base address, so it follows whatever
        // port the server uses.
        String news = server.baseUrl() + "android/news.php?lang=en";

        tap(activity.findViewById(R.id.home_btpnews));
        assertEquals(MenuOnline.NEWS, ((ViewSwitcher) activity.findViewById(R.id.online_switcher)).getDisplayedChild());
        assertEquals(news, shadowOf((WebView) activity.findViewById(R.id.online_webview)).getLastLoadedUrl());

        menu(4);
        tap(activity.findViewById(R.id.online_news));
        assertEquals(MenuOnline.NEWS, ((ViewSwitcher) activity.findViewById(R.id.online_switcher)).getDisplayedChild());
        assertEquals(news, shadowOf((WebView) activity.findViewById(R.id.online_webview)).getLastLoadedUrl());
        assertTrue(page(news).contains("<h1>News</h1>"));
    }
}
