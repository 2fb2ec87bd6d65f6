/*
 * Draws a menu button itself: a line of text centred near the bottom and, while selected, an arrow
 * bitmap centred at the top. The arrow is scaled from a drawable when the button is built.
 * setSelected stores the flag and redraws at once, while the text, colour and size setters only
 * change what the next draw uses.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;

public class MenuButton extends View {

	private Bitmap arrow = null;
	
	private boolean isSelected = false;
	private String text = "";
	
	private Paint paint = null;
	private Rect rect = null;
	
	public MenuButton(Context context) {
		super(context);
		// The arrow is width/12 wide and width*46/12/37 tall; on a 480 pixel screen that is 40 by
		// 49.
		arrow = AndroidResources.buildSpecialSizeBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow), Device.getScreenWidth()/12, (Device.getScreenWidth() * 46/12)/37);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		rect = new Rect();
	}
	
	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		arrow = AndroidResources.buildSpecialSizeBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow), Device.getScreenWidth()/12, (Device.getScreenWidth() * 46/12)/37);
		paint = new Paint();
		paint.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
		rect = new Rect();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Only the first character is measured for the text height; an empty text measures none.
		paint.getTextBounds(text, 0, Math.min(1, text.length()), rect);
		int strhei = rect.height();  
		//draw menu text
		canvas.drawText(text, (this.getMeasuredWidth() - paint.measureText(text))/2, (this.getMeasuredHeight() - strhei/2), paint);
		//draw arrow
		if (isSelected) {
			// The arrow is drawn after the text, so it lies on top where the two overlap.
			canvas.drawBitmap(arrow, (this.getMeasuredWidth() - arrow.getWidth())/2, 0, null);
		}
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		// The flag is stored and the view redrawn, so the arrow follows at once.
		this.isSelected = isSelected;
		invalidate();
	}

	/**
	 * No redraw is requested here; the new text appears at the next draw.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextColor(int textColor) {
		paint.setColor(textColor);
	}
	
	public void setTextSize(float btnTextsize) {
		paint.setTextSize(btnTextsize);
	}
}
