package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row of the five playing deck cards: four attack spells, then the support spell. Each card
 * gets an equal share of the width and the card's 112:157 shape.
 */
public class DeckContainer extends ViewGroup {
	private static final int GAP = 4;

	public DeckContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getCardWidth(int width) {
		int count = Math.max(getChildCount(), 1);
		return (width - GAP * (count + 1)) / count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cardWidth = getCardWidth(width);
		int cardHeight = cardWidth * 157 / 112;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, cardHeight + 2 * GAP);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cardWidth = getCardWidth(r - l);
		int left = GAP;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, GAP, left + cardWidth, GAP + child.getMeasuredHeight());
			left += cardWidth + GAP;
		}
	}
}
