/*
 * View that draws a grade as up to three stacked bitmaps, each scaled to the view's measured size:
 * background, stage, then progress. The bitmaps are loaded again on every onDraw. setGrade
 * triggers a redraw.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.api.player.Grade;

public class MoongaGradeBar extends View {
	
	private Grade grade = Grade.NO_GRADE;
	
	public MoongaGradeBar(Context context) {
		super(context);
	}

	public MoongaGradeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBG(canvas);
		drawStage(canvas);
		drawProgress(canvas);
	}
	
	private void drawBG(Canvas canvas){
		Bitmap bgBitmap;
		// An empty grade name uses the built-in no_grade drawable; otherwise assets come from
		// grade/<name>/.
		if(grade.getGradeName().equals("")){
			bgBitmap = AndroidResources.getBitMap(getResources(), R.drawable.no_grade);
		}else{
			bgBitmap = AndroidResources.getAssetsBitmap("grade/"+grade.getGradeName()+"/fond.jpg", getContext());
		}
		canvas.drawBitmap(
				AndroidResources.buildSpecialSizeBitmap(bgBitmap, getMeasuredWidth(), getMeasuredHeight()),
				0,0, null);
	}
	
	private void drawStage(Canvas canvas){
		// Drawn only for stages 1 to 3, for example grade/<name>/stage/2.png; 0 or out-of-range
		// values draw nothing.
		if(grade.getGradeStage() > 0 && grade.getGradeStage() <=3){
			Bitmap stageBitmap = AndroidResources.getAssetsBitmap(
					"grade/"+grade.getGradeName()+"/stage/"+grade.getGradeStage()+".png", getContext());
			canvas.drawBitmap(
					AndroidResources.buildSpecialSizeBitmap(stageBitmap, getMeasuredWidth(), getMeasuredHeight()),
					0,0, null);
		}
	}
	
	private void drawProgress(Canvas canvas){
		// Drawn only for progress 1 to 15, for example grade/<name>/progress/7.png.
		if(grade.getGradeProgress() > 0 && grade.getGradeProgress() <= 15){
			Bitmap progressBitmap = AndroidResources.getAssetsBitmap(
					"grade/"+grade.getGradeName()+"/progress/"+grade.getGradeProgress()+".png", getContext());
			canvas.drawBitmap(
					AndroidResources.buildSpecialSizeBitmap(progressBitmap, getMeasuredWidth(), getMeasuredHeight()),
					0,0, null);
		}
	}
	
	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
		this.invalidate();
	}

}
