/*
 * Shows the shop: a gallery of eight products, the player's silver-coin balance and a buy button.
 * Gallery positions 0 to 3 are booster packs paid in silver coins through the game API, and
 * positions 4 to 7 are silver-coin packs bought through the billing flow in Payment. The
 * constructor runs onCreate, which makes the gallery, the billing observer and the root view. init
 * must follow to load the images, fill the gallery, bind the balance label and buy button, and
 * fetch user info and prices. Server and billing replies arrive in the three result fields and the
 * observer, which refresh the balance and show dialogs.
 */
package prilador.client.gaming.moonga.android.shop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.flurry.FlurryManager;
import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.payment.Constant;
import prilador.client.android.payment.PurchaseObserver;
import prilador.client.android.payment.Request;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaGallery;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.ZoomCard;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.products.Payment;
import prilador.client.gaming.moonga.android.products.Product;

public class MoongaShop extends AbstractView implements View.OnTouchListener
{	
	private static final String TAG = "MoongaShop";
	private MoongaGallery gallery = null;
	private TextView own = null;
	/**
	 * Gallery position shown first, applied at the end of init.
	 */
	private int selection = 0;
	private Button buy = null;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * The image order must match the product list built in init and the position cases in onTouch
	 * and buySilverCoins: four boosters, then four coin packs.
	 */
	private int[] imgRes = {R.drawable.boosterabethia, R.drawable.boosterlanna, R.drawable.boosterrevolt, R.drawable.boosterlymronia, R.drawable.sc, R.drawable.sc2, R.drawable.sc3, R.drawable.sc4};
	private MenuActivity context = null;
	private View shopView = null;
	/**
	 * Handler created on the constructing thread and given to the PurchaseObserver.
	 */
	private Handler handler = new Handler();
    private PurchaseObserver purchaseObserver = null;
	
	/**
	 * Refreshes the balance label from PlayBox's player. On failure, a missing session starts a
	 * login, and any other error leaves the shop through onBackPressed. Relies on own having been
	 * set by init.
	 */
	private MoongaFunctionResult getUserInfoResult= new MoongaFunctionResult() {
		public void functionSucceeded(MoongaStatus status) {
			// The label is the localized prefix, a space, the coin count and two trailing spaces.
			MoongaShop.this.own.setText(new StringBuilder(String.valueOf(AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.text_youown))).append(" ").append(PlayBox.getInstance().getPlayer().getSilverCoins().toString()).append("  ").toString());
		}

		public void functionFailed(MoongaStatus status) {
			if(status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION)
			{
				LoginProcess login = new LoginProcess();
				login.login(MoongaShop.this.context);
			}
			else
			{
				MoongaShop.this.context.onBackPressed();
			}
		}

	};
	
	/**
	 * Reply to a booster purchase on the server. On success it fetches user info again so the
	 * balance updates, closes the progress box opened in onTouch, logs an analytics event with the
	 * product id and offers to show the new cards.
	 */
	private MoongaFunctionResult buyBoosterResult = new MoongaFunctionResult() {
		public void functionSucceeded(MoongaStatus status) {
			MoongaAPI.getInstance().getUserInfo(MoongaShop.this.getUserInfoResult);
			ProgressBox.close();
			
			FlurryManager.getInstance().logEvent("Buy booster", "Booster pack", (String) status.getParameter("productId"));	
			
			DialogBox.DialogBoxInterface cardShow = new DialogBox.DialogBoxInterface() {
				public void onRightClick() {}
				
				public void onLeftClick() {
					// Shows the booster that PlayBox now holds, passing this shop along to onShow.
					ZoomCard zoomCards = new ZoomCard(MoongaShop.this.context, PlayBox.getInstance().getNewBooster());
					zoomCards.onShow(0, MoongaShop.this);
				}
			};
			
			DialogBox.show(MoongaShop.this.context, 
					AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.app_name), 
					AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.text_new_booster), 
					AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.yes), 
					AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.no), 
					cardShow);	
		}

		public void functionFailed(MoongaStatus status) {
			// Closed on both outcomes, since onTouch opens the box before the call.
			ProgressBox.close();
			// A missing session starts a login, and the error dialog still shows afterwards.
			if(status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION)
			{
				LoginProcess login = new LoginProcess();
				login.login(MoongaShop.this.context);
			}
			DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.text_product_error), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
			Log.e(TAG, status.toString());
		}
	};
	
	/**
	 * Reply to the server's check of a billing purchase, reached through the observer's
	 * onPurchaseStateChange and Payment.moongaCheck.
	 */
	private MoongaFunctionResult buySilverCoinResult = new MoongaFunctionResult() {
		public void functionSucceeded(MoongaStatus status) {
			// Confirms to the billing service first, even when no coin amount comes back.
			Payment.confirmToGooglePlay(MoongaShop.this.context);
			
			// The balance is fetched again and the event logged only when the server names the
			// coin amount; the bought dialog shows either way.
			if(status.getParameter("silvercoins") != null)
			{
				FlurryManager.getInstance().logEvent("Buy silvercoins", "Silvercoins pack", (String) status.getParameter("silvercoins"));						
				MoongaAPI.getInstance().getUserInfo(MoongaShop.this.getUserInfoResult);
			}
			
			DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.text_product_bought), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
		}

		public void functionFailed(MoongaStatus status) {
			if(status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION)
			{
				LoginProcess login = new LoginProcess();
				login.login(MoongaShop.this.context);
			}
			else if(status.getStatusCode() == MoongaStatus.StatusCode.KO_INVALID_PURCHASE)
			{
				DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.payment_check_failed), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
			}
			else
			{	
				DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.text_product_error), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
				Log.e(TAG, status.toString());
			}
		}
	};
		
	public MoongaShop(MenuActivity context, AbstractView parent, int selection) {
		super(parent);
		this.context = context;
		this.selection = selection;
		this.onCreate();
	}

	public void onCreate() {
		this.gallery = new MoongaGallery(this.context);
		// The height keeps a 532:452 ratio to the screen width; for example, 1064 px wide gives
		// 1064 * 452 / 532 = 904 px.
		this.gallery.setLayoutParams(new Gallery.LayoutParams(Device.getScreenWidth(), Device.getScreenWidth() * 452 /532));
		this.gallery.setSpacing(0);
		
		// Observer for billing replies, posted through handler; Payment.getConnect registers it
		// before each coin purchase.
		this.purchaseObserver = new PurchaseObserver(this.context, handler) 
		{
	        public void onBillingSupported(boolean supported) 
	        {	        	
	            // When billing is unsupported, a message is shown and the transaction ends,
	            // stopping the service and unregistering this observer.
	            if(supported == false)
	            {	                
	                DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.inapp_not_support), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
	            	Payment.transactionFinished();
	            }
	        }

	        protected void onPurchaseStateChange(String signedData, String Signature) 
	        {
	        	// Passes the signed purchase data to the server check; the result lands in
	        	// buySilverCoinResult.
	        	Payment.moongaCheck(signedData, Signature, MoongaShop.this.buySilverCoinResult);
	        }

	        public void onRequestPurchaseResponse(Request request, Constant.ResponseCode responseCode) 
	        {
		        // Any code other than RESULT_OK is reported with the user-canceled message and
		        // ends the transaction. On RESULT_OK, nothing happens here; the flow continues
		        // through onPurchaseStateChange.
		        if (responseCode != Constant.ResponseCode.RESULT_OK) 
		        {
		            Log.i(TAG, "Purchase failed");		
		            DialogBox.show(MoongaShop.this.context, "Moonga", AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.puchase_user_canceled), AndroidResources.getString(MoongaShop.this.context.getResources(), R.string.ok), null, null);
		            Payment.transactionFinished();
		        }
	        }   
	    };
		
		// Inflated with no parent; init adds the gallery to it and getView returns it.
		this.shopView = LayoutInflater.from(this.context).inflate(R.layout.moonga_shop, null);
	}

	/**
	 * Acts only on ACTION_UP of the buy button. It returns false, so the event is not consumed and
	 * the button keeps its normal touch handling.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(view.getId())
			{
				case R.id.shop_btnbuy:
				{
					// Positions from 4 up are coin packs, and billing must be reachable before a
					// purchase request is made.
					if(this.gallery.getSelectedItemPosition() >= 4)
					{									
						if(!Payment.getConnect(this.purchaseObserver, Application.getAppContext()))
						{
							DialogBox.show(this.context, "Moonga", AndroidResources.getString(this.context.getResources(), R.string.connecting_googleplay_failed), AndroidResources.getString(this.context.getResources(), R.string.ok), null, null);
							return false;
						}
						else
						{						
							this.buySilverCoins(this.gallery.getSelectedItemPosition());
						}
					}
					else
					{
						Product product = null;
						
						// Maps positions 0 to 3 to boosters, in the same order as imgRes and the
						// list in init.
						switch(this.gallery.getSelectedItemPosition())
						{
						case 0:
							product = Product.ABETHIA;
							break;
						case 1:
							product = Product.LANNA;
							break;
						case 2:
							product = Product.REVOLT;
							break;
						case 3:
							product = Product.LYMRONIA;
							break;
						}						
						
						// Checked against the cached balance. For example, a price of 100 with 60
						// coins is refused, and the gallery jumps to position 4, the first coin
						// pack.
						if(product.getUnitPrice() > PlayBox.getInstance().getPlayer().getSilverCoins())
						{
							DialogBox.show(this.context, "Moonga", AndroidResources.getString(this.context.getResources(), R.string.text_not_enough_money), AndroidResources.getString(this.context.getResources(), R.string.ok), null, null);		
							this.selectProduct(4);
						}
						else
						{										
							// The progress box opens after the request starts, and
							// buyBoosterResult closes it on either outcome.
							MoongaAPI.getInstance().buyBooster(this.context, product.getItemId(), this.buyBoosterResult);
							this.startPaymentProgress();
						}
					}
					break;
				}
			}
		}
		
		return false;
	}
	
	public void selectProduct(int position)
	{
		this.gallery.setSelection(position);
	}
	
	/**
	 * Positions 4 to 7 map to the 100, 525, 1110 and 2320 coin packs, each requested with a null
	 * payload; any other position requests nothing.
	 */
	private void buySilverCoins(int selection)
	{		
		switch(selection)
		{
			case 4:
				Payment.buySilverCoins(Product.SILVER_COIN_100.getItemId(), null);
				break;
			case 5:
				Payment.buySilverCoins(Product.SILVER_COIN_525.getItemId(), null);
				break;
			case 6:
				Payment.buySilverCoins(Product.SILVER_COIN_1110.getItemId(), null);
				break;
			case 7:
				Payment.buySilverCoins(Product.SILVER_COIN_2320.getItemId(), null);
				break;
		}
	}
	
	private void startPaymentProgress()
	{
		ProgressBox.show(this.context, R.layout.progress_box, "Moonga", AndroidResources.getString(this.context.getResources(), R.string.text_payment), true);
	}

	public void init() {	
		// Loads one bitmap per image resource, in imgRes order.
		for(int i = 0; i < this.imgRes.length; i++)
		{
			this.bitmaps.add(AndroidResources.getBitMap(this.context.getResources(), this.imgRes[i]));
		}
		
		ProductViewAdapter productViewAdapter = new ProductViewAdapter(this.context);
		productViewAdapter.setProductBitmaps(this.bitmaps);
		
		List<Product> products = new ArrayList<Product>();
        products.add(Product.ABETHIA);
        products.add(Product.LANNA);
        products.add(Product.REVOLT);
        products.add(Product.LYMRONIA);
        products.add(Product.SILVER_COIN_100);
        products.add(Product.SILVER_COIN_525);
        products.add(Product.SILVER_COIN_1110);
        products.add(Product.SILVER_COIN_2320);
		productViewAdapter.setProducts(products);
		
		this.gallery.setAdapter(productViewAdapter);
		((LinearLayout)this.shopView.findViewById(R.id.shop_content)).addView(this.gallery);
		
		this.own = (TextView)this.shopView.findViewById(R.id.shop_silvercoins);
		this.buy = (Button)this.shopView.findViewById(R.id.shop_btnbuy);
		// A touch listener rather than a click listener, so onTouch starts the purchase when the
		// finger is released.
		this.buy.setOnTouchListener(this);
		this.shopView.findViewById(R.id.moongashop).setBackgroundDrawable(AndroidResources.getBitMapDrawable(this.context.getResources(), R.drawable.bgshop));
		
		this.own.setTypeface(FontStyle.getNormalStyle(this.context, MoongaActivity.getNormalFonts()));
		this.buy.setTypeface(FontStyle.getNormalStyle(this.context, MoongaActivity.getNormalFonts()));
				
		// Each selection change calls selectProduct, which sets the same position on the gallery
		// again.
		this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MoongaShop.this.selectProduct(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Applies the initial selection from the constructor, then requests the balance and prices
		// from the server.
		this.gallery.setSelection(this.selection);
		MoongaAPI.getInstance().getUserInfo(this.getUserInfoResult);
		MoongaAPI.getInstance().getPrices();
	}

	@Override
	public View getView() {
		return this.shopView;
	}

	@Override
	public void onDestroy()
	{		
	}
}
