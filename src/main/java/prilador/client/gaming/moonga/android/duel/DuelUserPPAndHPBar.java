/*
 * Custom view that prints two numbers, health points above power points, at fixed fractions of its
 * height. Values come in through setHP and setPP and appear on the next onDraw.
 */
package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import prilador.client.android.util.Dimensions;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MoongaActivity;

public class DuelUserPPAndHPBar extends View {
	private int powerPoints = 0;
	private int healthPoints = 0;

	private Paint paint = null;

	/**
	 * Both constructors build the same anti-aliased text paint, so creation from code and from XML
	 * draw alike.
	 */
	public DuelUserPPAndHPBar(Context context) {
		super(context);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));

		paint.setTextSize(Dimensions.shopTextTitle);
	}

	public DuelUserPPAndHPBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));

		paint.setTextSize(Dimensions.shopTextTitle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the hp
		canvas.drawText(String.valueOf(this.healthPoints), this.getMeasuredWidth() / 2, this.getMeasuredHeight() * 11 / 29, paint);

		// Draw the pp
		canvas.drawText(String.valueOf(this.powerPoints), this.getMeasuredWidth() / 2, this.getMeasuredHeight() * 23 / 29, paint);

	}

	/**
	 * Setters only store the value; nothing here calls invalidate, so the caller must trigger a
	 * redraw.
	 */
	public void setPP(int pp) {
		this.powerPoints = pp;
	}

	public void setHP(int hp) {
		this.healthPoints = hp;
	}

}
