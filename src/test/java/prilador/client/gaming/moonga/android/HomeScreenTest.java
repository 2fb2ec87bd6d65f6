/*
 * Checks the home screen's visible text, which is the version line followed by the five button
 * labels, and checks that the logo frame ends with an image.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

public class HomeScreenTest extends AppTest {

    @Test
    public void homeShowsTheLogoTheVersionAndItsFiveButtons() throws Exception {
        MenuActivity activity = signIn();

        // The version is read from the package info, so the expected text follows whatever build
        // runs.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("V" + versionName + "\nPlay\nNews\nFAQ\nCredits\nLinks\n", shown(activity.getCurrentView()));
        ViewGroup logoFrame = activity.findViewById(R.id.liner_moongahome);
        assertTrue(logoFrame.getChildAt(logoFrame.getChildCount() - 1) instanceof ImageView);
    }
}
