package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import prilador.client.gaming.moonga.android.duel.DuelActivity;
import standin.host.Host;

/**
 * A duel job: the duel activity that the menu starts is opened on the host as a device opens it,
 * the menu pausing under it and coming back when it finishes.
 */
public abstract class DuelTest extends AppTest {
    protected static ActivityController<? extends Activity> duel;

    /** Opens the duel activity that the menu has started, showing its first page. */
    protected static DuelActivity openDuel() throws Exception {
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertNotNull("the menu starts the duel", intent);
        app.pause();
        duel = Host.start(intent);
        app.stop();
        return (DuelActivity) duel.get();
    }

    /** Waits until the duel shows the page that holds the view of that id, and returns the view. */
    protected static View page(int id) throws InterruptedException {
        Activity activity = duel.get();
        assertTrue("the duel shows " + activity.getResources().getResourceEntryName(id),
                Host.runUntil(() -> activity.findViewById(id) != null, 30000));
        settle();
        return activity.findViewById(id);
    }

    /** The text of the duel's text view of that id. */
    protected static String text(int id) {
        return ((TextView) duel.get().findViewById(id)).getText().toString();
    }

    /**
     * Touches the view as a finger does at that fraction of its width, then lets the app act on it.
     * The view is drawn as a screen would draw it (Robolectric draws nothing by itself), since some
     * of the duel's controls take the touch only when they draw.
     */
    protected static void tapAt(View view, float xFraction) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * xFraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
    }

    /** Once the duel activity has finished, the device closes it and resumes the menu. */
    protected static MenuActivity closeDuel() throws InterruptedException {
        assertTrue("the duel finishes", duel.get().isFinishing());
        duel.pause();
        app.restart().resume();
        duel.stop().destroy();
        settle();
        return (MenuActivity) app.get();
    }
}
