package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.MoongaCardImage;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.player.Card;

/**
 * Models a card in a duel.
 * 
 */
public class DuelCardImage extends MoongaCardImage {

	/**
	 * frameBitmap comes from setFrame, or is decoded from card_frame on the first framed draw if
	 * none was given.
	 */
	private Card.SubCodeValue subCodeValue = Card.SubCodeValue.NORMAL;
	private boolean isLargeCard = false;
	private int enhanced = 0;
	private boolean isActived = false;
	private boolean isSetFrame = false;
	private Bitmap frameBitmap = null;

	/**
	 * Instantiates a new card image with the specified parent context.
	 * 
	 * @param context
	 *            the context this is instantiated in
	 */
	public DuelCardImage(Context context) {
		super(context);
		setLargeAllowed(true);
	}

	/**
	 * Instantiates a new card image with the specified parent context and
	 * attribute set.
	 * 
	 * @param context
	 *            the context this is instantiated in
	 * @param attrs
	 *            the attributes this image should have
	 */
	public DuelCardImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLargeAllowed(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw order matters: the point digits go over the card image drawn by super, the status
		// bar goes over those, and the frame goes last so it covers everything.
		drawPropertiesPoints(canvas);

		// NORMAL cards get no status bar.
		if (!subCodeValue.equals(Card.SubCodeValue.NORMAL)) {
			drawSwitchOrBoost(canvas);
		}

		if (isSetFrame) {
			// A null bitmap, including one passed to setFrame, falls back to card_frame, which is
			// decoded once and then reused.
			if (frameBitmap == null)
				frameBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_frame);

			/* Draw Frame. */
			canvas.drawBitmap(AndroidResources.buildSpecialSizeBitmap(
					frameBitmap, getMeasuredWidth(), getMeasuredHeight()), 0f,
				0f, null);
		}
	}

	/**
	 * Draws this cards attack, defence and damage points if its code is "1".
	 * 
	 * @param canvas
	 *            the canvas to draw the values on
	 */
	private void drawPropertiesPoints(Canvas canvas) {
		// Only cards with code "1" show points. A null card skips this step.
		if (this.card != null && this.card.getCode().equals("1")) {
			// Enhancement raises attack and defence but not damage. For example, pat "5" with
			// enhanced 2 gives the image "point_7". getPat and getPdef must be integer strings, or
			// parseInt throws.
			Bitmap attackPoint = BitmapFactory.decodeResource(getResources(),
				getRes(String.valueOf(Integer.parseInt(card.getPat())
					+ enhanced)));
			Bitmap defensekPoint = BitmapFactory.decodeResource(getResources(),
				getRes(String.valueOf(Integer.parseInt(card.getPdef())
					+ enhanced)));
			Bitmap damagePoint = BitmapFactory.decodeResource(getResources(),
				getRes(card.getPdd()));

			// Each digit is scaled so its height is one ninth of the view height. The three digits
			// sit at 23/79, 35/79 and 48/79 of the width, at 68/110 of the height. A 79x110 view
			// puts attack at (23, 68), about 12.2 px tall.
			canvas.drawBitmap(
				buildSpeicalSizeBitmap(attackPoint, ((getMeasuredHeight() / 9f) / attackPoint
					.getHeight())), (23f * getMeasuredWidth()) / 79f,
				(68f * getMeasuredHeight()) / 110f, null);
			canvas.drawBitmap(
				buildSpeicalSizeBitmap(defensekPoint, ((getMeasuredHeight() / 9f) / defensekPoint
					.getHeight())), (35f * getMeasuredWidth()) / 79f,
				(68f * getMeasuredHeight()) / 110f, null);
			canvas.drawBitmap(
				buildSpeicalSizeBitmap(damagePoint, ((getMeasuredHeight() / 9f) / damagePoint
					.getHeight())), (48f * getMeasuredWidth()) / 79f,
				(68f * getMeasuredHeight()) / 110f, null);
		}
	}

	/**
	 * Draws the tiny bar of boost and swtich status of a user card.
	 * 
	 * @param canvas
	 *            the canvas to draw the values on
	 */
	@SuppressWarnings("deprecation")
	private void drawSwitchOrBoost(Canvas canvas) {
		Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.select_anim);
		Bitmap unselectBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.select_anim_none);

		Bitmap upBitmap = null;
		Bitmap downBitmap = null;
		// BOOST shows the top segment selected; the bottom segment is selected only when
		// activated. SWITCH moves the selection from the top segment to the bottom one when
		// activated.
		if (subCodeValue.equals(Card.SubCodeValue.BOOST)) {
			if (isActived) {
				// Both segments are scaled to the full view width.
				upBitmap = buildSpeicalSizeBitmap(selectBitmap, getMeasuredWidth()
					/ (float) selectBitmap.getWidth());
				downBitmap = buildSpeicalSizeBitmap(selectBitmap, getMeasuredWidth()
					/ (float) selectBitmap.getWidth());
			} else {
				upBitmap = buildSpeicalSizeBitmap(selectBitmap, getMeasuredWidth()
					/ (float) selectBitmap.getWidth());
				downBitmap = buildSpeicalSizeBitmap(unselectBitmap, getMeasuredWidth()
					/ (float) unselectBitmap.getWidth());
			}
		} else if (subCodeValue.equals(Card.SubCodeValue.SWITCH)) {
			if (isActived) {
				upBitmap = buildSpeicalSizeBitmap(unselectBitmap, getMeasuredWidth()
					/ (float) unselectBitmap.getWidth());
				downBitmap = buildSpeicalSizeBitmap(selectBitmap, getMeasuredWidth()
					/ (float) selectBitmap.getWidth());
			} else {
				upBitmap = buildSpeicalSizeBitmap(selectBitmap, getMeasuredWidth()
					/ (float) selectBitmap.getWidth());
				downBitmap = buildSpeicalSizeBitmap(unselectBitmap, getMeasuredWidth()
					/ (float) unselectBitmap.getWidth());
			}
		}
		// The bar starts at 5/7 of the height, using integer division, with the second segment
		// directly below the first. A height of 140 gives y = 100.
		canvas.drawBitmap(upBitmap, 0, (5 * getMeasuredHeight()) / 7, null);
		canvas.drawBitmap(downBitmap, 0, ((5 * getMeasuredHeight()) / 7)
			+ upBitmap.getHeight(), null);
	}

	/**
	 * Returns the value of this cards sub code.
	 * 
	 * @return the subCodeValue
	 */
	public Card.SubCodeValue getSubCodeValue() {
		return subCodeValue;
	}

	/**
	 * Sets the subCodeValue of this card.
	 * 
	 * @param subCodeValue
	 *            the subCodeValue this card should have
	 */
	public void setSubCodeValue(Card.SubCodeValue subCodeValue) {
		this.subCodeValue = subCodeValue;
		// Each setter invalidates so the change shows on the next draw.
		this.invalidate();
	}

	/**
	 * Checks whether this card is activated or not.
	 * 
	 * @return true if this card is activated, false if not
	 */
	public boolean isActived() {
		return isActived;
	}

	/**
	 * Sets the value of this card to activated (true) or dactivated (false).
	 * 
	 * @param isActived
	 *            indicates whether this card is active or not
	 */
	public void setActived(boolean isActived) {
		this.isActived = isActived;
		this.invalidate();
	}

	/**
	 * Refreshes this cards image according to the size preference.
	 * 
	 * @param cardId
	 *            the id of the card to refresh
	 */
	@Override
	public void refreshCardImageDisplay(Integer cardId) {
		// Only the view showing cardId is refreshed. Unlike onDraw, this assumes card is non-null.
		if (this.card.getId().intValue() == cardId.intValue()) {
			this.setBackgroundDrawable(isLargeCard ? this.card.getCardImage(this)
					: this.card.getSmallCardImage(this, true));
		}
	}

	/**
	 * Returns the value a card is enhanced.
	 * 
	 * @return the enhanced value of this card
	 */
	public int getEnhanced() {
		return enhanced;
	}

	/**
	 * Sets the value a card is enhanced.
	 * 
	 * @param enhanced
	 *            the enhanced value for this card
	 */
	public void setEnhanced(int enhanced) {
		this.enhanced = enhanced;
		this.invalidate();
	}

	/**
	 * Returns the drawable resource id for the given point value; "-1" is
	 * shown with the "21" image.
	 * 
	 * @param name
	 *            the point value
	 * @return the resource id of the point image
	 */
	private int getRes(String name) {
		String res = name;
		// "-1" is shown with the "point_21" image.
		if (name.equals("-1")) {
			res = "21";
		}

		// Resolved by name at runtime. getIdentifier returns 0 if no drawable "point_<value>"
		// exists, so every value that can be shown needs such a drawable.
		return getResources().getIdentifier(
			"point_" + res,
			"drawable",
			MoongaAPI.getInstance().getCurrentActivity()
				.getPackageName());
	}

	/**
	 * Sets the frame of this card with the given bitmap.
	 * 
	 * @param isSet
	 *            whteher to set or unset this frame
	 * @param bitmap
	 *            the bitmap to set as a frame
	 */
	public void setFrame(boolean isSet, Bitmap bitmap) {
		// This does not invalidate, so the frame appears or disappears on the next draw. A null
		// bitmap means card_frame is used.
		this.isSetFrame = isSet;
		this.frameBitmap = bitmap;
	}

}
