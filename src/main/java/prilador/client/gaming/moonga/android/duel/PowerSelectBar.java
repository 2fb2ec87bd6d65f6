/*
 * Draws a horizontal power selector: a background bar cropped to show only the available powers,
 * with an arrow the user drags along it to pick a power index from 0 to 4. onTouchEvent updates
 * the arrow x position, and setPPindex maps that position to an index and, once the finger lifts,
 * snaps the arrow to the slot centre. invalidate then leads to onDraw, which draws the background
 * before the arrow. drawArrow clamps the index to totalPower and the left edge, and reports the
 * index to the listener on every redraw. All positions are fractions of the measured width split
 * into 58 units.
 */
package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.R;

/**
 * Power Select bar view
 */
public class PowerSelectBar extends View {
	
	/**
	 * Number of available powers, 0 to 4; drawBg crops the bar to it and drawArrow keeps the
	 * selected index at or below it.
	 */
	private int totalPower = 4;
	
	private Bitmap bgBitmap = null;
	
	/**
	 * Arrow centre x in view pixels; it follows the finger while sliding and is snapped to a slot
	 * centre otherwise.
	 */
	private float nowX;
	
	private static final int POINT_0 = 0;
	private static final int POINT_1 = 1;
	private static final int POINT_2 = 2;
	private static final int POINT_3 = 3;
	private static final int POINT_4 = 4;
	
	private int ppIndex = POINT_0;
	
	/**
	 * True between an accepted press and its release; while true, setPPindex leaves nowX on the
	 * finger instead of snapping it.
	 */
	private boolean onSlip = false;
	
	private Bitmap arrow = null;
	
	private PowerSelectListener powerSelectListener = null;

	public PowerSelectBar(Context context) {
		super(context);
		init();
	}
	
	public PowerSelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()	{
		bgBitmap = AndroidResources.getBitMap(getResources(), R.drawable.bgppselect);
		arrow = AndroidResources.getBitMap(getResources(), R.drawable.arrow_pp_select);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.drawBg(canvas);
		this.drawArrow(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press below, right of, or left of the first slot (18/58 of the width) is refused;
			// returning false on the press means the rest of that gesture is not delivered to this
			// view.
			if (event.getY() > this.getMeasuredHeight())
			{
				return false;
			}
			else if (event.getX() > this.getMeasuredWidth())
			{
				return false;
			}
			else if (event.getX() < this.getMeasuredWidth()*18/58)
			{
				return false;
			}
			nowX = event.getX();
			onSlip = true;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			nowX = event.getX();
			onSlip = false;
			break;
		}
		
		this.setPPindex();
		//刷新组件
		invalidate();

		return true;
	}

	public int getTotalPower() {
		return totalPower;
	}

	/**
	 * Set powers number.
	 * @param power
	 */
	public void setTotalPower(int power) {
		totalPower = power;
		invalidate();
	}
	
	/**
	 * Set the select power index
	 */
	private void setPPindex()
	{			
		// Zones in 58ths of the width: [18,22) gives 0, [22,31) gives 1, [31,41) gives 2, [41,50)
		// gives 3, and 50 and above gives 4, snapping to centres 18, 27, 36, 45 and 54. With width
		// 580, a release at x=300 falls in [220,310), so the index is 1 and nowX snaps to 270.
		// Left of 18/58 no branch matches, so offSetX stays 0 and drawArrow pulls the arrow back.
		float offSetX = 0;
		if (nowX >= this.getMeasuredWidth()*(18)/58 && nowX < this.getMeasuredWidth()*(22)/58)
		{
			offSetX = this.getMeasuredWidth()*(18)/58;
			ppIndex = POINT_0;
		}
		if (nowX >= this.getMeasuredWidth()*(22)/58 && nowX < this.getMeasuredWidth()*(31)/58)
		{
			offSetX = this.getMeasuredWidth()*(27)/58;
			ppIndex = POINT_1;
		}
		if (nowX >= this.getMeasuredWidth()*(31)/58 && nowX < this.getMeasuredWidth()*(41)/58)
		{
			offSetX = this.getMeasuredWidth()*(36)/58;
			ppIndex = POINT_2;
		}
		if (nowX >= this.getMeasuredWidth()*(41)/58 && nowX < this.getMeasuredWidth()*(50)/58)
		{
			offSetX = this.getMeasuredWidth()*(45)/58;
			ppIndex = POINT_3;
		}
		if (nowX >= this.getMeasuredWidth()*(50)/58)
		{
			offSetX = this.getMeasuredWidth()*(54)/58;
			ppIndex = POINT_4;
		}
		if (!onSlip)
		{
			nowX = offSetX;
		}
	}
	
	/**
	 * Draw bg bitmap
	 * @param canvas
	 */
	private void drawBg(Canvas canvas)
	{
		// Rescaled to the view width on each draw; because the field is overwritten, later draws
		// scale by a ratio near 1.
		bgBitmap = this.buildSpeicalSizeBitmap(bgBitmap, this.getMeasuredWidth()/(float)bgBitmap.getWidth());
		Bitmap bitmap = null;
		// Keeps the left part of the bar up to just past the last available slot, e.g. totalPower
		// 2 keeps 40/58 of the width.
		switch(totalPower){
		case POINT_0:
			bitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth()*23/58, bgBitmap.getHeight());
			break;
		case POINT_1:
			bitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth()*31/58, bgBitmap.getHeight());
			break;
		case POINT_2:
			bitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth()*40/58, bgBitmap.getHeight());
			break;
		case POINT_3:
			bitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth()*49/58, bgBitmap.getHeight());
			break;
		case POINT_4:
			bitmap = bgBitmap;
			break;
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
	
	/**
	 * Draw arrow bitmap
	 */
	private void drawArrow(Canvas canvas)
	{
		// The index never exceeds 4, so only totalPower 0 to 3 can be exceeded, which is why there
		// is no case for 4.
		if (ppIndex > totalPower)
		{
			ppIndex = totalPower;
			switch (totalPower)
			{
			case POINT_0:
				nowX = this.getMeasuredWidth()*(18)/58;
				break;
			case POINT_1:
				nowX = this.getMeasuredWidth()*(27)/58;
				break;
			case POINT_2:
				nowX = this.getMeasuredWidth()*(36)/58;
				break;
			case POINT_3:
				nowX = this.getMeasuredWidth()*(45)/58;
				break;
			}
		}
		
		// arrow bitmap
		arrow = this.buildSpeicalSizeBitmap(arrow, this.getMeasuredHeight()*9f/15/arrow.getHeight());
		// Don't exceed the left boundary bgBitmap
		if (nowX < this.getMeasuredWidth()*18/58)
		{
			nowX = this.getMeasuredWidth()*18/58;
			ppIndex = POINT_0;
		}
		// Centres the arrow, scaled to 9/15 of the view height, on nowX with its top 19/58 of the
		// height down the view.
		canvas.drawBitmap(arrow, nowX - (arrow.getWidth() / (float)2), this.getMeasuredHeight()*19f/58, null);
		
		// Fires on every redraw, not only when the index changes, so a listener can receive the
		// same index repeatedly.
		if (powerSelectListener != null)
		{
			powerSelectListener.onSelected(ppIndex);
		}
	}
	
	/**
	 * Get the special size bitmap
	 * @param bitmap
	 * @param ratio
	 * @return
	 */
	public Bitmap buildSpeicalSizeBitmap(Bitmap bitmap, float ratio)
	{
		int orignW = bitmap.getWidth();
		int orignH = bitmap.getHeight();

		float scaleWidth = ratio;
		float scaleHeight = ratio;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, orignW, orignH, matrix, true);
	}
	
	/**
	 * Power select listener
	 */
	interface PowerSelectListener 
	{
		public void onSelected(int powerId);
	}
	
	/**
	 * The Power select listener is added
	 * @param listener
	 */
	public void addPowerSelectListener(PowerSelectListener listener)
	{
		powerSelectListener = listener;
	}
}
