/*
 * Three-slot selector drawn over a scaled background, where each third of the width is an
 * evolution level shown as pushed, normal or disabled. Per-level ownership and power flags, kept
 * in two sparse arrays, decide which slots appear and which can be chosen; only level 0 starts
 * owned. A touch on an allowed slot changes evolveLevel and notifies the listener. Each draw
 * rebuilds the slot images from the flags and then marks the current level pushed.
 */
package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;

import prilador.client.gaming.moonga.android.R;

public class EvolutionsButton extends View {
	private static final int LEVEL_0 = 0;
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 2;
	private int evolveLevel = 0;

	/**
	 * Per level, less power greys the slot out and blocks choosing it, while not owned hides the
	 * slot entirely.
	 */
	private SparseBooleanArray isLessPowerArray = new SparseBooleanArray();
	private SparseBooleanArray isNotOwnArray = new SparseBooleanArray();
	

	/**
	 * level2Bitmap and level3Bitmap stay null, and so undrawn, until their level is owned.
	 */
	private Bitmap evolveBg = null;
	private Bitmap level1Bitmap = null;
	private Bitmap level2Bitmap = null;
	private Bitmap level3Bitmap = null;

	private OnLevelChangedListener levelChangedListener = null;

	public EvolutionsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.evolveBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_evolve);
		this.level1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_pushed_01);
		
		isLessPowerArray.put(LEVEL_0, false);
		isLessPowerArray.put(LEVEL_1, false);
		isLessPowerArray.put(LEVEL_2, false);
		
		isNotOwnArray.put(LEVEL_0, false);
		isNotOwnArray.put(LEVEL_1, true);
		isNotOwnArray.put(LEVEL_2, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the background
		handleEvolveState();
		// Flags become images before drawing; the background is scaled so its width matches the
		// view, e.g. a 150 px image in a 300 px view gets scale 2.0.
		canvas.drawBitmap(buildSpeicalSizeBitmap(this.evolveBg, (float) this.getMeasuredWidth() / this.evolveBg.getWidth()), 0, 0, null);

		// Draw the level
		this.drawLevel(canvas);
	}

	/**
	 * Sets each visible slot to its normal or disabled image. drawLevel then overwrites the
	 * current level with its pushed image, so the pushed look follows evolveLevel.
	 */
	private void handleEvolveState() {
		// Evolve 1 state
		if (evolveLevel != 0) {
			level1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_01);
		}

		if (!this.isNotOwn(LEVEL_1)) {
			if (isLessPowerArray.get(LEVEL_1)) {
				// Disabled
				level2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_disabled_02);
			} else {
				level2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_02);
			}
		}

		// Evolve 2 state
		if (!this.isNotOwn(LEVEL_2)) {
			if (isLessPowerArray.get(LEVEL_2)) {
				// Disabled
				level3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_disabled_03);
			} else {
				level3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_03);
			}
		}

		// Special case, we must check again to hide levels that we don't own
		if (this.isNotOwn(LEVEL_1)) {
			level2Bitmap = null;
		}

		if (this.isNotOwn(LEVEL_2)) {
			level3Bitmap = null;
		}
	}

	private void drawLevel(Canvas canvas) {
		switch (evolveLevel) {
		case LEVEL_0:
			level1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_pushed_01);
			break;
		case LEVEL_1:
			level2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_pushed_02);
			break;
		case LEVEL_2:
			level3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_evolve_pushed_03);
			break;
		default:
			break;
		}

		// Drawing
		canvas.drawBitmap(buildSpeicalSizeBitmap(level1Bitmap, this.getMeasuredWidth() / 3.0f / level1Bitmap.getWidth()), 0, 0, null);
		if (level2Bitmap != null) {
			canvas.drawBitmap(buildSpeicalSizeBitmap(level2Bitmap, this.getMeasuredWidth() / 3.0f / level2Bitmap.getWidth()), this.getMeasuredWidth() / 3.0f,
					0, null);
		}

		if (level3Bitmap != null) {
			canvas.drawBitmap(buildSpeicalSizeBitmap(level3Bitmap, this.getMeasuredWidth() / 3.0f / level3Bitmap.getWidth()), this.getMeasuredWidth() * 2.0f / 3, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN selects. With width 300, x in (0,100] picks level 0, (100,200] level 1
		// and (200,300] level 2. Touching the current level, or one that is unowned or has less
		// power, returns without notifying.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Get the state
			if (event.getX() <= (this.getMeasuredWidth() / 3) && event.getX() > 0.0f) {
				if (this.evolveLevel == LEVEL_0) {
					return true;
				}

				this.evolveLevel = LEVEL_0;
			} else if (event.getX() > (this.getMeasuredWidth() / 3) && event.getX() <= (this.getMeasuredWidth() * 2 / 3)) {
				if (this.isNotOwn(LEVEL_1) || this.isLessPower(LEVEL_1)) {
					// Level not available
					return true;
				}

				if (evolveLevel == LEVEL_1) {
					return true;
				}

				this.evolveLevel = LEVEL_1;
			} else if (event.getX() > (this.getMeasuredWidth() * 2 / 3) && event.getX() <= this.getMeasuredWidth()) {
				if (this.isNotOwn(LEVEL_2) || this.isLessPower(LEVEL_2)) {
					// Level not available
					return true;
				}

				if ((evolveLevel == LEVEL_2)) {
					return true;
				}

				this.evolveLevel = LEVEL_2;
			}

			// If ok notify
			if (this.levelChangedListener != null) {
				this.levelChangedListener.onLevelChanged(this.evolveLevel);
			}
		}

		// Every event, down or not, requests a redraw and is consumed by returning true.
		this.invalidate();

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isLessPower(int level) {
		
		return this.isLessPowerArray.get(level);
	}

	/**
	 * Stores the flag and redraws; setNotOwn does the same for the ownership array.
	 */
	public void setLessPower(int level, boolean lessPower) {
		if (this.isLessPowerArray.get(level)) {
			this.isLessPowerArray.delete(level);
		}

		this.isLessPowerArray.put(level, lessPower);

		this.invalidate();
	}

	public boolean isNotOwn(int level) {
		return this.isNotOwnArray.get(level);
	}

	public void setNotOwn(int level, boolean notOwn) {
		if (this.isNotOwnArray.get(level)) {
			this.isNotOwnArray.delete(level);
		}

		this.isNotOwnArray.put(level, notOwn);
		this.invalidate();
	}

	/**
	 * Scales both axes by the same factor into a filtered bitmap.
	 */
	public Bitmap buildSpeicalSizeBitmap(Bitmap bit, float scale) {
		int orignW = bit.getWidth();
		int orignH = bit.getHeight();
		float scaleWidth = scale;
		float scaleHeight = scale;

		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bit, 0, 0, orignW, orignH, m, true);
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null turns notification off.
	 */
	public void setLevelChangedListener(OnLevelChangedListener levelChangedListener) {
		this.levelChangedListener = levelChangedListener;
	}

	public int getEvolveLevel() {
		return this.evolveLevel;
	}

	public interface OnLevelChangedListener {
		public void onLevelChanged(int level);
	}
}
