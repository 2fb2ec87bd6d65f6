/*
 * Opens the bottom bar with the menu key four times and checks that options 2, 3, 4 and then 1
 * each put a view of their screen into the activity.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class BottomMenuTest extends AppTest {

    @Test
    public void theMenuKeyOpensTheBarWhoseOptionsShowTheirScreens() throws Exception {
        MenuActivity activity = signIn();

        menu(2);
        assertNotNull(activity.findViewById(R.id.btn_computer));
        menu(3);
        assertNotNull(activity.findViewById(R.id.deck_container));
        menu(4);
        assertNotNull(activity.findViewById(R.id.online_switcher));
        menu(1);
        assertNotNull(activity.findViewById(R.id.home_btplay));
    }
}
