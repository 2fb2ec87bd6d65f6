package prilador.client.gaming.moonga.android.duel;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The extra power points a cast may take: those chosen, but no more than the player has. */
@RunWith(RobolectricTestRunner.class)
public class PowerSelectBarTest {
    private final PowerSelectBar bar = new PowerSelectBar(RuntimeEnvironment.getApplication());
    private int chosen = -1;

    /** Touches the bar at x and draws it, as the screen does after the touch. */
    private int choose(int totalPower, float x) {
        bar.setTotalPower(totalPower);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 30, 0));
        bar.draw(new Canvas(Bitmap.createBitmap(580, 60, Bitmap.Config.ARGB_8888)));
        return chosen;
    }

    @Test
    public void thePointsChosenStayWithinThoseThePlayerCanSpend() {
        bar.measure(View.MeasureSpec.makeMeasureSpec(580, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 580, 60);
        bar.addPowerSelectListener(points -> chosen = points);

        assertEquals(2, choose(4, 350));
        assertEquals(4, choose(4, 570));
        assertEquals("where the bands of points 1 and 2 meet", 2, choose(4, 320));
        assertEquals(1, choose(1, 570));
        assertEquals(0, choose(0, 350));
    }
}
