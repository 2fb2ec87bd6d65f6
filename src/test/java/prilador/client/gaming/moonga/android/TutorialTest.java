/*
 * Opens the rules from the play menu, follows the complete-rules button to the server's rules page
 * and comes back. It then flings through the tutorial gallery, checking that its pages show the
 * twelve pictures in order, one per swipe. Views are found by walking the view tree for the first
 * of a given class. Each page's picture is compared pixel by pixel with the matching drawable
 * decoded from resources.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;

public class TutorialTest extends AppTest {

    @Test
    public void rulesShowTheTutorialsTwelvePicturesOnePerFlingAndTheCompleteRules() throws Exception {
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.btn_rules));

        Button complete = (Button) find(gallery().getSelectedView(), Button.class);
        assertEquals("Complete rules", complete.getText().toString());
        tap(complete);
        String rules = server.baseUrl() + "android/rules.php?lang=en";
        assertEquals(rules, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page(rules).contains("<h1>Rules</h1>"));
        activity.onBackPressed();
        settle();

        // Twelve swipes from the first page end on position 11, so the swipe after the last page
        // must leave the selection on it.
        for (int page = 1; page <= 12; page++) {
            assertTrue("page " + page, shows(gallery().getSelectedView(), page));
            swipeLeft(gallery());
        }
        assertEquals(11, gallery().getSelectedItemPosition());
    }

    /**
     * Looks the gallery up again on every call, from the current activity's content view.
     */
    private static MoongaGallery gallery() {
        return (MoongaGallery) find(app.get().findViewById(android.R.id.content), MoongaGallery.class);
    }

    /**
     * Searches depth-first in child order: returns the view itself if it is of the type, otherwise
     * the first match among its descendants, or null if none is found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View page, int picture) {
        // The picture is taken from the background of the page's child view with id 0.
        BitmapDrawable shown = (BitmapDrawable) page.findViewById(0).getBackground();
        int id = app.get().getResources().getIdentifier("rules_p" + picture, "drawable", app.get().getPackageName());
        // Bitmap.sameAs requires equal size, config and pixels, so the reference is decoded as
        // RGB_565 to match the format of the bitmap shown.
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap b = BitmapFactory.decodeStream(app.get().getResources().openRawResource(id), null, rgb565);
        return shown.getBitmap().sameAs(b);
    }
}
