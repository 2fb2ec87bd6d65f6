package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BottomMenuTest extends AppTest {

    @Test
    public void theMenuKeyOpensTheBarWhoseOptionsShowTheirScreens() throws Exception {
        MenuActivity activity = signIn();

        choose(activity, 2);
        assertTrue(activity.findViewById(R.id.btn_computer) != null);
        choose(activity, 3);
        assertTrue(activity.findViewById(R.id.deck_container) != null);
        choose(activity, 4);
        assertTrue(activity.findViewById(R.id.online_switcher) != null);
        choose(activity, 1);
        assertTrue(activity.findViewById(R.id.home_btplay) != null);
    }

    private static void choose(MenuActivity activity, int option) throws Exception {
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        tap(bar.getContentView().findViewById(option));
    }
}
