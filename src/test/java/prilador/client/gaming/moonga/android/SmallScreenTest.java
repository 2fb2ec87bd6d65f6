/*
 * Runs on a 240 by 320 dp screen and checks that sign-in scales the shared text sizes to 13.5 for
 * menu buttons and 14.25 for shop titles, within 0.01.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

import prilador.client.android.util.Dimensions;

@Config(qualifiers = "w240dp-h320dp-mdpi")
public class SmallScreenTest extends AppTest {

    @Test
    public void onAScreenNarrowerThanTheDesignTheTextsShrinkInsteadOfVanishing() throws Exception {
        signIn();

        assertEquals(13.5f, Dimensions.menuBTNTextSize, 0.01f);
        assertEquals(14.25f, Dimensions.shopTextTitle, 0.01f);
    }
}
