package prilador.client.gaming.moonga.android.shop;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;

public class PricesTest extends AppTest {

    @Test
    public void theCoinPacksShowTheServersPricesForTheDevicesCountry() throws Exception {
        Locale.setDefault(Locale.UK);
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.play_userinfo_getmore));
        Gallery gallery = (Gallery) ((LinearLayout) activity.findViewById(R.id.shop_content)).getChildAt(0);

        swipeLeft(gallery);

        assertEquals(5, gallery.getSelectedItemPosition());
        assertEquals("3.99 £", ((ProductView) gallery.getSelectedView()).getPrice());
    }

    private static void swipeLeft(Gallery gallery) throws Exception {
        long now = SystemClock.uptimeMillis();
        float y = gallery.getHeight() / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gallery.getWidth() * 0.8f, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, gallery.getWidth() * 0.5f, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, gallery.getWidth() * 0.2f, y, 0));
        settle();
    }
}
