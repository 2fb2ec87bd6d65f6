/*
 * Shows one card enlarged in a dialog, with a left button that flips the content between the card
 * and its sales list and a right button that buys, sells or withdraws it. onCreate styles the
 * buttons as disabled, fills the content through init, requests the card's offers and then shows
 * the dialog. When the offers arrive, getCardOffersResult stores them in listTxn and restyles both
 * buttons as active. The sales list and the buy action read listTxn. The showSalesList and
 * showCard methods swap the content halfway through a two-part 3D rotation. CardImage draws the
 * price, or in sell mode the copy count, over the card picture.
 */
package prilador.client.gaming.moonga.android.market;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.Rotate3D;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;

// Zoom The Details of Selected Card
public class MarketCardZoom implements View.OnClickListener {
	/**
	 * Static, so the card image's click listener cancels whichever dialog the latest onCreate
	 * built.
	 */
	public static Dialog dialog = null;
	private View cardZoomView = null;
	private Button btnLeft = null;
	private Button btnRight = null;
	private Card card = null;
	/**
	 * 1 is buy, 2 is sell and 3 is withdraw, as read by init and processOptions; 2 also makes
	 * CardImage draw a count instead of a price.
	 */
	private int marketOptions = 0;
	private MenuActivity context = null;
	private LinearLayout contentLayout = null;
	/**
	 * Stays null until the offers request succeeds and is reset to null on failure; while null,
	 * left-button clicks are ignored.
	 */
	private List<Map<String, String>> listTxn = null;
	
	// card image being zoomed
	private CardImage zoomCardImage = null;
	/**
	 * Built on the first flip to the sales list and reused on later flips.
	 */
	private MarketSalesList salesList = null;
	
	// This function result is used to get current offers of selected card
	private MoongaFunctionResult getCardOffersResult = new MoongaFunctionResult()
	{

		@Override
		public void functionSucceeded(MoongaStatus status) {
			// Only this success path gives the buttons their active look, so after a failed
			// request they keep the disabled styling from onCreate.
			listTxn = (List<Map<String, String>>) status.getParameter("txnlist");
			btnLeft.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(),
					R.drawable.button2));
			btnRight.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(),
					R.drawable.button2));
			// set the button text color
			btnLeft.setTextColor(0xffd9b662);
			btnRight.setTextColor(0xffd9b662);
		}

		@Override
		public void functionFailed(MoongaStatus status) {
			// Nothing is restyled here, and left-button clicks keep being ignored because onClick
			// checks for null.
			listTxn = null;
		}
		
	};
	
	/**
	 * The fields are assigned before init because init reads marketOptions, card and context. The
	 * offers request goes out after the content is built, so its callback always finds the buttons
	 * set.
	 */
	public void onCreate(MenuActivity context, Card card, int option)
	{
		cardZoomView = LayoutInflater.from(Application.getAppContext()).inflate(R.layout.market_cardzoom, null);
		btnLeft = (Button) cardZoomView.findViewById(R.id.market_zoomcard_btnleft);
		btnRight = (Button) cardZoomView.findViewById(R.id.market_zoomcard_btnright);
		contentLayout = (LinearLayout) cardZoomView.findViewById(R.id.market_zoomcard_content);
		// set the button type style
		btnLeft.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		btnRight.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		// the left button starts disabled until the offers of the card have been loaded
		btnLeft.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(),
				R.drawable.longbtn_disable));
		// The dim text color together with the longbtn_disable background forms the disabled look
		// that functionSucceeded later replaces.
		btnLeft.setTextColor(0xff333300);
		// in the buy option the right button also starts disabled
		if(option == 1)
		{
			btnRight.setTextColor(0xff333300);
			btnRight.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(),
					R.drawable.longbtn_disable));
		}
		marketOptions = option;
		this.card = card;
		this.context = context;
		init();
		// The reply arrives asynchronously through getCardOffersResult; the card id is sent as a
		// string.
		MoongaAPI.getInstance().getCardOffers(String.valueOf(card.getId()), getCardOffersResult);
		dialog = new Dialog(context, R.style.Dialog_NoTitle);
		dialog.setContentView(cardZoomView);
		dialog.show();
		// The window animation is set on the dialog's window after show().
		dialog.getWindow().setWindowAnimations(R.style.window_right_horizontal_move);
	}
	
	/**
	 * Runs from onCreate and again from showCard when flipping back. The caller must have emptied
	 * contentLayout first, because Android throws if a view that still has a parent is added
	 * again.
	 */
	private void init()
	{
		// Restores the label that showSalesList changed to "back"; onClick compares this text to
		// decide the flip direction.
		btnLeft.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.sales_list));
		if(marketOptions == 1)
		{
			btnRight.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_buy));
		}
		else if(marketOptions == 2)
		{
			btnRight.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.sell));
		}
		else if(marketOptions == 3)
		{
			btnRight.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.withdraw));
		}
		// create the card image view only once
		if(zoomCardImage == null)
		{
			zoomCardImage = new CardImage(context);
			zoomCardImage.setLayoutParams(new ViewGroup.LayoutParams(MoongaActivity.getImageWidth(), MoongaActivity.getImageHeight()));
		}
		// The callback re-fetches the image through CardManager when it is refreshed later,
		// passing itself again so any further refreshes also reach this view.
		zoomCardImage.setBackgroundDrawable(card.getCardImage(new RefreshCardImage() {
			
			// update the displayed image once the card image is refreshed
			@Override
			public void refreshCardImageDisplay(Integer cardId) {
				zoomCardImage.setBackgroundDrawable(CardManager.getCard(cardId).getCardImage(this));
			}
		}));
		
		contentLayout.addView(zoomCardImage);
		
		zoomCardImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the enlarged card closes the dialog.
				dialog.cancel();
			}
		});
		
		// add button click lister
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	
	// on button clicked
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.market_zoomcard_btnleft:
				if(listTxn != null)
				{
					// The label decides the direction: "back" means the list is showing, so the
					// card is restored; otherwise the list is shown.
					if(btnLeft.getText().equals(AndroidResources.getString(Application.getAppContext().getResources(),
							R.string.back)))
					{
						showCard();
					}
					else
					{
						showSalesList();
					}
				}
				break;
			case R.id.market_zoomcard_btnright:
				// when clicked perform buy, sell or withdraw action
				processOptions();
				break;
			default:
				break;
		}
	}
	
	// process real buy, sell or withdraw action
	private void processOptions()
	{
		// For buy, the first offer's transactionId is bought at the card's price; an empty or
		// missing list does nothing. Sell and withdraw do not depend on listTxn.
		switch(marketOptions)
		{
			case 1:
				if(listTxn != null && !listTxn.isEmpty())
				{
					Market.buyCard(listTxn.get(0).get("transactionId"), card.getPrice());
				}
				break;
			case 2:
				Market.sellCard(String.valueOf(card.getId()));
				break;
			case 3:
				// Withdraw uses the transaction id stored on the card itself.
				Market.withdraw(String.valueOf(card.getId()), card.getTxnId());
				break;
			default:
				break;
		}
	}
	
	// use 3D rotation to reverse from sales list
	private void showCard()
	{
		// The first half turns the content from 360 to 270 degrees about its centre, leaving it
		// edge-on; setFillAfter keeps it edge-on until the listener swaps the content. Each half
		// lasts 500 ms, so the flip takes one second.
		Rotate3D rotation = new Rotate3D(360, 270, contentLayout.getWidth() / 2,
				contentLayout.getHeight() / 2, 0, false);
		rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Rotate3D rotation = new Rotate3D(90, 0, contentLayout.getWidth() / 2,
						contentLayout.getHeight() / 2, 0, false);
				rotation.setDuration(500);
		        rotation.setFillAfter(true);
		        // The return rotation from 90 to 0 degrees starts before the views are swapped, so
		        // the rebuilt card turns into view.
		        contentLayout.startAnimation(rotation);
		        contentLayout.removeAllViews();
		        init();
		        // set the right button to visible when show card
		        btnRight.setVisibility(View.VISIBLE);
			}
		});
        contentLayout.startAnimation(rotation);
	}
	
	// use 3D rotation to show sales list
	private void showSalesList()
	{
		// Mirrors showCard: it turns from 0 to 90 degrees, then swaps in the list and turns from
		// 270 to 360.
		Rotate3D rotation = new Rotate3D(0, 90, contentLayout.getWidth() / 2,
				contentLayout.getHeight() / 2, 0, false);
		rotation.setDuration(500);
        rotation.setFillAfter(true);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Rotate3D rotation = new Rotate3D(270, 360, contentLayout.getWidth() / 2,
						contentLayout.getHeight() / 2, 0, false);
				rotation.setDuration(500);
		        rotation.setFillAfter(true);
		        contentLayout.startAnimation(rotation);
		        contentLayout.removeAllViews();
				btnLeft.setText(AndroidResources.getString(Application.getAppContext().getResources(),
						R.string.back));
				// set the right button to unvisible when show sales list
				btnRight.setVisibility(View.GONE);
				if(salesList == null)
				{
					salesList = new MarketSalesList();
				}
				// listTxn is non-null here because onClick only starts this flip when it is set.
				contentLayout.addView(salesList.onCreate(context, listTxn, marketOptions));
			}
		});
		contentLayout.startAnimation(rotation);
	}
	
	// display the card image with its price or count drawn over it
	class CardImage extends ImageView
	{

		public CardImage(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// Sell mode shows how many copies the player holds; buy and withdraw show the price.
			if(marketOptions == 2)
			{
				drawCount(canvas);
			}
			else
			{
				drawPrice(canvas);
			}
			
		}
		
		private void drawPrice(Canvas canvas)
		{
			Paint mPaint = new Paint();
			// reading copper coins from resource /res
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.copper_coins);

			int w = mbitmap.getWidth();
			int h = mbitmap.getHeight();
			// The coin is scaled to a square one twelfth of the content height. For a 600 px
			// height and a 100 px source, it becomes 50 px with a 0.5 scale; the integer division
			// happens before the float conversion.
			float newW = contentLayout.getHeight() / 12;
			float newH = contentLayout.getHeight() / 12;
			float scaleWidth = newW / w;
			float scaleHeight = newH / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap newbm = Bitmap.createBitmap(mbitmap, 0, 0, w, h, matrix, true);

			//background the color in black filter     
			mPaint.setColor(Color.BLACK);
			mPaint.setAlpha(200);
			// A translucent band runs from mid-width to the right edge, between heights h/3 and
			// 5h/12. For h = 600, that is 200 to 250 px, and the coin fills its right end.
			canvas.drawRect(contentLayout.getWidth() / 2,
					contentLayout.getHeight() / 3,
					contentLayout.getWidth(),
					contentLayout.getHeight() * 5 / 12, mPaint);

			// copper coins image        
			canvas.drawBitmap(newbm, contentLayout.getWidth()
					- contentLayout.getHeight() / 12,
					contentLayout.getHeight() / 3, null);
			// The filter switches on anti-aliasing and bitmap filtering for the text drawn after
			// it on this canvas.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//set the text description              
			mPaint.setColor(0xffd9b662);
			// The text size follows the image height, so the label scales with the card.
			mPaint.setTextSize(MoongaActivity.getImageHeight() / 22);
			mPaint.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
			// The text starts at 5w/8 with its baseline at 19h/48, which is 237 px for h = 600,
			// inside the band.
			canvas.drawText(card.getPrice(), contentLayout.getWidth() * 5 / 8,
					contentLayout.getHeight() * 19 / 48, mPaint);
		}
		
		// draw the card count in black filter rectangle
		private void drawCount(Canvas canvas)
		{
			// if the count is more than 1, draw it
			if(card.getNumber() > 1)
			{
				// Reached only when the count is above one, so a single copy shows no badge.
				Paint mPaint = new Paint();
				//background the color in black filter   
				mPaint.setColor(Color.BLACK);
				mPaint.setAlpha(200);
				// The band is narrower than the price band, starting at four fifths of the width.
				canvas.drawRect(contentLayout.getWidth() * 4 / 5, contentLayout.getHeight() / 3,
						contentLayout.getWidth(), contentLayout.getHeight() * 5/ 12, mPaint);

				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				//set the text description             
				mPaint.setColor(0xffd9b662);
				// A fixed 50 px size, unlike drawPrice, which sizes its text from the image
				// height.
				mPaint.setTextSize(50);
				mPaint.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
				// A count of 3 draws "x3".
				canvas.drawText("x" + card.getNumber(), contentLayout.getWidth() * 17 / 20, contentLayout.getHeight() * 19 / 48, mPaint);
			}
		}
	}
}
