/*
 * Gallery that turns each fling into a single left or right key step, so a swipe moves one item
 * instead of scrolling freely with the fling speed.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MoongaGallery extends Gallery {

	public MoongaGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoongaGallery(Context context) {
		super(context);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A finger moving right (end x greater than start x) reveals the item on the left.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		// Returns true to consume the fling, so the default velocity scroll never runs.
		return true;
	}
}
