package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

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

        for (int page = 1; page <= 12; page++) {
            assertTrue("page " + page, shows(gallery().getSelectedView(), page));
            fling(gallery());
        }
        assertEquals(11, gallery().getSelectedItemPosition());
    }

    private static MoongaGallery gallery() {
        return (MoongaGallery) find(app.get().findViewById(android.R.id.content), MoongaGallery.class);
    }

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
        BitmapDrawable shown = (BitmapDrawable) page.findViewById(0).getBackground();
        int id = app.get().getResources().getIdentifier("rules_p" + picture, "drawable", app.get().getPackageName());
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap b = BitmapFactory.decodeStream(app.get().getResources().openRawResource(id), null, rgb565);
        return shown.getBitmap().sameAs(b);
    }

    /**
     * A finger swept from right to left across the view. The gallery scrolls by posting itself
     * with no delay until its time is up, so the clock is moved on a frame at each step.
     */
    private static void fling(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() * 0.8f, view.getWidth() * 0.6f, view.getWidth() * 0.4f, view.getWidth() * 0.2f};
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, xs[3], y, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 1000 && !looper.isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
        settle();
    }
}
