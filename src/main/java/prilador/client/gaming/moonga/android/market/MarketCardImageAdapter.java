/*
 * Grid adapter for market cards: each cell is a MyImage showing the card's small image with a
 * price strip, a coin icon and, for a txnId of "-1", a "sold" overlay. Cells whose image is not
 * yet downloaded are recorded by position in imageViewStack, and because the adapter passes itself
 * to getSmallCardImage, refreshCardImageDisplay later pushes the image into the waiting cells and
 * drops each cell once its card is downloaded. getView and refreshCardImageDisplay both lock that
 * map, so registering and refreshing do not interleave. All sizes derive from the screen width
 * minus 40, split into four columns.
 */
package prilador.client.gaming.moonga.android.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.CardsAdapter;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;

public class MarketCardImageAdapter extends CardsAdapter implements RefreshCardImage {

	private static final String TAG = "SmallImageAdapter";

	private Context context = null;
	private List<Card> cardList = null;
	/**
	 * Maps a list position to the cell waiting for that card's image; at most one position is kept
	 * per recycled cell.
	 */
	private Map<Integer, ImageView> imageViewStack = new ConcurrentHashMap<Integer, ImageView>();


	public MarketCardImageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the array into a new list, replacing any earlier cards; getCount reports 0 until this
	 * is called.
	 */
	public void setCardArray(Card[] cardArray) {
		cardList = new ArrayList<Card>();
		for (int i = 0; i < cardArray.length; i++) {
			cardList.add(cardArray[i]);
		}	
	}
	
	public int getCount() {
		return cardList == null ? 0 : cardList.size();
	}

	public Object getItem(int position) {
		return cardList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImage currentImageView;
		synchronized (imageViewStack) {
			if (convertView == null) {
				currentImageView = new MyImage(context);
			} else {
				// A recycled view is always a MyImage created here, so the cast holds.
				currentImageView = (MyImage) convertView;
			}
			
			// remove dup waiting imageview
			for (Integer key : imageViewStack.keySet()) {
				if (imageViewStack.get(key) == currentImageView && key != position) {
					imageViewStack.remove(key);
				}
			}
			
			// Registers the cell only if its image is still pending and no cell already waits for
			// this position.
			if (imageViewStack.get(position) == null && !cardList.get(position).isSmallCardImageDownloaded()) {
				imageViewStack.put(position, currentImageView);
			}
			currentImageView.setPrice(String.valueOf(cardList.get(position).getPrice()));
			currentImageView.setTxnId(String.valueOf(cardList.get(position).getTxnId()));
			currentImageView.setImageDrawable(cardList.get(position).getSmallCardImage(this, false));
			// With a screen width of 1000, 960/4 gives 240 wide and 960*150/428 gives 336 high in
			// integer arithmetic.
			currentImageView.setLayoutParams(new AbsListView.LayoutParams((Device.getScreenWidth()-40)/4,(Device.getScreenWidth()-40)*150/428));
			currentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return currentImageView;
		}
	}

	/**
	 * Empties the list but leaves waiting entries in imageViewStack; refreshCardImageDisplay skips
	 * positions beyond the list size.
	 */
	public void delete() {
		if (cardList != null) {
			cardList.clear();
		}
	}

	class MyImage extends ImageView {
		
		private String coins = null;
		private String txnId = null;
		private Paint mPaint = null;
		private Bitmap copperCoins = null;
		private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

		public MyImage(Context context) {
			super(context);
			mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			copperCoins = BitmapFactory.decodeResource(this.getResources(), R.drawable.copper_coins);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Integer arithmetic before the float conversion; since 6848 is 16*428, the icon side
			// is 3/16 of the cell height, 63 for a width of 1000.
			float newWidth = (Device.getScreenWidth()-40)*3*150/6848;
			float newHeight = (Device.getScreenWidth()-40)*3*150/6848;
			
			mPaint.setColor(Color.BLACK);
			mPaint.setAlpha(200);
			// Semi-transparent strip from 3/4 to 15/16 of the cell height (1712 is 4*428); for a
			// width of 1000 it spans y 252 to 315 across the 240-wide cell.
			canvas.drawRect(0, (Device.getScreenWidth()-40)*3*150/1712, (Device.getScreenWidth()-40)/4, (Device.getScreenWidth()-40)*150*15/6848, mPaint);

			// The coin icon sits at the strip's left edge, scaled to the square size computed
			// above.
			canvas.drawBitmap(AndroidResources.buildSpecialSizeBitmap(copperCoins, newWidth, newHeight), 0, (Device.getScreenWidth()-40)*3*150/1712, null);
			canvas.setDrawFilter(pfd);
			mPaint.setColor(0xffd9b662);
			mPaint.setTextSize(Device.getScreenHeight()/40);
			mPaint.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));

			// Price text starts a tenth of the usable width in, at 7/22 of it down, e.g. x 96 and
			// y 305 for a width of 1000.
			canvas.drawText(coins, (Device.getScreenWidth()-40)/10, (Device.getScreenWidth()-40)*7/22, mPaint);

			// if sold then add transparent bitmap
			if (txnId.equals("-1")) {
				drawSold(canvas);
			}
		}
		
		/**
		 * Stretches the bar bitmap to the full cell size, then rotates the canvas by -60 degrees
		 * about the cell centre before writing the sold label.
		 */
		private void drawSold(Canvas canvas) {
			Bitmap soldBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.transp_barre);

			int swidth = soldBitmap.getWidth();
			int sheight = soldBitmap.getHeight();
			float snewWidth = (Device.getScreenWidth()-40)/4;
			float snewHeight = (Device.getScreenWidth()-40)*150/428;

			float sscaleWidth = snewWidth / swidth;
			float sscaleHeight = snewHeight / sheight;

			Matrix smatrix = new Matrix();
			smatrix.postScale(sscaleWidth, sscaleHeight);

			Bitmap soldBitmap2 = Bitmap.createBitmap(soldBitmap, 0, 0, swidth, sheight, smatrix, true);

			canvas.drawBitmap(soldBitmap2, 0,0, null);
			canvas.rotate(-60, snewWidth/2, snewHeight/2);
			// The label reuses the price paint, keeping its gold colour and font but with larger
			// text.
			mPaint.setTextSize(Device.getScreenHeight()/30);
			canvas.drawText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.sold), snewWidth/4, snewHeight*7/12, mPaint);
		}

		/**
		 *
		 * @param price value
		 */
		public void setPrice(String price) {
			this.coins = price;
		}
		/**
		 *
		 * @param txnId value
		 */
		public void setTxnId(String txnId) {
			this.txnId = txnId;
		}
	}

	/**
	 * Every waiting cell gets its drawable refreshed, not only those for cardId; only entries for
	 * cardId whose small image is now downloaded are removed.
	 */
	public void refreshCardImageDisplay(Integer cardId) {
		synchronized (imageViewStack) {
			for (Integer key : imageViewStack.keySet()) {
				if (imageViewStack.get(key) != null && cardList != null) {
					// The size check covers positions left over after delete or a shorter card
					// array.
					if (key < cardList.size() && cardList.get(key) != null) {
						boolean mustBeRemoved = false;
						if (cardList.get(key).getId().intValue() == cardId.intValue()) {
							if (cardList.get(key).isSmallCardImageDownloaded()) {
								mustBeRemoved = true;
							}
						}
						imageViewStack.get(key).setImageDrawable(cardList.get(key).getSmallCardImage(this, false));
						if (mustBeRemoved) {
							imageViewStack.remove(key);
						}
					}
				}
			}
		}
	}
}
