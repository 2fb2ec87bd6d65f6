package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.R;

/**
 * Slide switch view
 */
public class SlipButton extends View {

	// control what state the slide button
	private boolean nowChoose = false;
	// whether a change listener is set
	private boolean isChgLsnOn = false;
	// move position of the slider
	private float nowX;
	// move picture slider
	private Bitmap slipBtn ;
	// background drawable
	private Drawable background;
	// change callback
	private OnChangedListener chgLsn;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}
	
	private String text = "";

	private Paint textPaint;
	private Typeface typeface = null;
	
	private float textSize = 12;
	private int textColor = 0xffd9b662;

	private void init()	{
		background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.back_switch));
		slipBtn  = BitmapFactory.decodeResource(getResources(),R.drawable.switch_off);
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		if (typeface != null)
		{
			textPaint.setTypeface(typeface);
		}
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		setBackgroundDrawable(background);			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// The slider only follows moves inside the left half. Moves outside return false without a
		// redraw.
		case MotionEvent.ACTION_MOVE:
			if (event.getY() > this.getMeasuredHeight())
			{
				return false;
			}
			else if (event.getX() > this.getMeasuredWidth()/2)
			{
				return false;
			}
			else if(event.getX()<0)
			{
				return false;
			}
			else if(event.getY()<0)
			{
				return false;
			}
			nowX = event.getX();			
			break;			    
		case MotionEvent.ACTION_UP:
		    // is used to save state before the final changelog callback
			boolean lastChoose = nowChoose;		
			// The release position alone decides the state. At half width or beyond it turns on
			// and snaps to half width; otherwise it turns off and snaps to 0.
			if(event.getX()>= getMeasuredWidth()/2){				
				slipBtn = AndroidResources.getBitMap(getResources(), R.drawable.switch_on);
				nowChoose = true;
				nowX = getMeasuredWidth()/2;
				textPaint.setColor(0xff000000);
			}else{	
				slipBtn = AndroidResources.getBitMap(getResources(), R.drawable.switch_off);
				nowChoose = false;
				nowX = 0;
				textPaint.setColor(textColor);
			}	
			// Called only when a listener is set and the state actually flipped.
			if(isChgLsnOn && (lastChoose != nowChoose))			
				chgLsn.onChanged(nowChoose);			
			break;
		}
		// Refresh controls
		invalidate();
		return true;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawBTN(canvas);
	}

	private void drawBTN(Canvas canvas)	{
		 // scale the slider to half the view width
		canvas.drawBitmap(AndroidResources.buildSpecialSizeBitmap(slipBtn, getMeasuredWidth() / 2, getMeasuredHeight()), nowX , 0, null);		
		// The text starts an eighth of the width right of the slider's left edge.
		float x = nowX + getMeasuredWidth()/8; 
		canvas.drawText(this.text, x , getMeasuredHeight()*15/24, textPaint);
	}

	/**
	 * change callback
	 */
	public interface OnChangedListener {
		void onChanged(boolean CheckState);
	}

	/**
	 * Add a change callback
	 * @param listener
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		isChgLsnOn = true;
		chgLsn = listener;
	}	
	
	/**
	 * Set the button text
	 * @param text
	 */
	public void setText(String text)
	{
		// No invalidate, so the new text appears on the next redraw.
		this.text = text;
	}
	
	public void setTypeface(Typeface typeface)
	{
		textPaint.setTypeface(typeface);
	}
	
	public void setTextSize(float textSize)
	{
		// Acts as a factor on the base size 12, so 1.5 gives 18.
		textPaint.setTextSize(this.textSize*textSize);
	}
	
	public void setTextColor(int textColor)
	{
		// The colour of the off state, which the text shows until the switch is turned on.
		this.textColor = textColor;
		textPaint.setColor(textColor);
	}
	
}
