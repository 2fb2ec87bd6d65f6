/*
 * Builds a vertical layout with a header row (price, seller, since) above a one-column GridView
 * that lists market sales, each sale given as a map of strings. The first onCreate call builds the
 * layout. Later calls only rebind a new list through init and return the same layout. The inner
 * adapter builds each row in code and fills it from the keys "price", "seller" and "time". When
 * options is 1 it also adds an inflated buy button whose click passes the sale's "transactionId"
 * and "price" to Market.buyCard. Row cells are found by the ids 0, 1 and 2 that createSaleView
 * sets, so initSaleView relies on those ids.
 */
package prilador.client.gaming.moonga.android.market;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;

public class MarketSalesList
{
	/**
	 * Replaced by a fresh adapter in the first onCreate call, so the grid uses the one made there.
	 */
	private SalesListAdapter	adapter		= new SalesListAdapter();
	/**
	 * A non-null value marks the view as built; later onCreate calls reuse it instead of
	 * rebuilding.
	 */
	private LinearLayout		listLayout	= null;
	private MenuActivity		context		= null;
	private GridView			gridView	= null;
	/**
	 * A value of 1 selects buy mode; the adapter reads it both when it creates rows and when it
	 * fills them.
	 */
	private int					options		= 0;


	public View onCreate(MenuActivity context , List<Map<String , String>> txnList , int options)
	{
		// On a repeat call the context and options arguments are ignored; only the list is
		// rebound.
		if(listLayout != null)
		{
			init(txnList);
			return listLayout;
		}

		this.context = context;
		this.options = options;

		listLayout = new LinearLayout(context);
		listLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT ,(MenuActivity.getImageHeight())));
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		gridView = new GridView(this.context);
		gridView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT));
		gridView.setGravity(Gravity.CENTER);
		// A single column makes the grid behave as a vertical list with 10 px between rows.
		gridView.setNumColumns(1);
		gridView.setVerticalSpacing(10);

		adapter = new SalesListAdapter();

		LinearLayout titleLayout = new LinearLayout(this.context);
		
		// option 1 is the buy mode, where each sale row also carries a buy button
		if(options == 1)
			titleLayout.setLayoutParams(new ViewGroup.LayoutParams(MenuActivity.getImageWidth() , LayoutParams.WRAP_CONTENT));
		else
			titleLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
		
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		// One params object is shared by the price and seller headers, each a quarter of the
		// screen width: an 800 px screen gives 200 px each.
		LayoutParams layoutParams = new ViewGroup.LayoutParams((Device.getScreenWidth() / 4) , LayoutParams.WRAP_CONTENT);
		
		TextView priceTxt = new TextView(this.context);
		priceTxt.setLayoutParams(layoutParams);
		priceTxt.setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.price));
		priceTxt.setTextColor(Color.parseColor("#D9B662"));
		priceTxt.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

		TextView sellerTxt = new TextView(this.context);
		sellerTxt.setLayoutParams(layoutParams);
		sellerTxt.setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.seller));
		sellerTxt.setTextColor(Color.parseColor("#D9B662"));
		sellerTxt.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

		TextView sinceTxt = new TextView(this.context);
		// The since column is 3/16 of the screen width (800 px gives 150 px), which matches the
		// time cell width in createSaleView so headers line up with the rows.
		sinceTxt.setLayoutParams(new ViewGroup.LayoutParams((Device.getScreenWidth() * 3) / 16 , LayoutParams.WRAP_CONTENT));
		sinceTxt.setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.since));
		sinceTxt.setTextColor(Color.parseColor("#D9B662"));
		sinceTxt.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

		titleLayout.addView(priceTxt);
		titleLayout.addView(sellerTxt);
		titleLayout.addView(sinceTxt);


		listLayout.addView(titleLayout);
		listLayout.addView(gridView);

		// This must come after gridView and adapter are created above, since init uses both.
		init(txnList);

		return listLayout;
	}


	/**
	 * Stores the list in the adapter and sets the adapter on the grid again so the grid rebuilds
	 * its rows. It must not run before onCreate, while gridView is still null, and a null list
	 * fails as soon as the grid asks getCount for its size.
	 */
	public void init(List<Map<String , String>> txnList)
	{
		adapter.setTxnList(txnList);
		gridView.setAdapter(adapter);
	}

	class SalesListAdapter extends BaseAdapter
	{
		/**
		 * Ids given to the row's text cells with setId and read back with findViewById inside the
		 * same row; they must stay distinct within a row.
		 */
		private static final int					PRICE			= 0;
		private static final int					SELLER			= 1;
		private static final int					TIME			= 2;

		private List<Map<String , String>>			txnList			= null;
		private Drawable							coinDrawable	= null;
		private Drawable							bgListDrawable	= null;

		/**
		 * Maps each list position to the row view last shown there; it is a ConcurrentHashMap so
		 * getView can remove entries while it iterates the key set, where a HashMap would throw
		 * ConcurrentModificationException.
		 */
		private Map<Integer , View>					viewStack		= new ConcurrentHashMap<Integer , View>();


		public SalesListAdapter()
		{
			coinDrawable = AndroidResources.getBitMapDrawable(Application.getAppContext().getResources() , R.drawable.copper_coins);
			bgListDrawable = AndroidResources.getBitMapDrawable(Application.getAppContext().getResources() , R.drawable.scroll_long);
		}


		@Override
		public int getCount()
		{
			return txnList.size();
		}


		@Override
		public Object getItem(int position)
		{
			return txnList.get(position);
		}


		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@Override
		public View getView(final int position , View convertView , ViewGroup parent)
		{
			View currentView = convertView;

			// A non-null convertView is a recycled row that createSaleView built earlier; it is
			// reused and only refilled below.
			if(currentView == null)
				currentView = createSaleView();

			// Drops any entry for another position that still points to this recycled view, so a
			// view is recorded under at most one position.
			for(Integer key : viewStack.keySet())
				if((viewStack.get(key) == currentView) && (key.intValue() != position))
					viewStack.remove(key);

			if(viewStack.get(position) == null)
				viewStack.put(position , currentView);

			// The position indexes txnList directly, so the list must not shrink between getCount
			// and this call.
			initSaleView(currentView , txnList.get(position));

			return currentView;
		}


		public void setTxnList(List<Map<String , String>> txnList)
		{
			this.txnList = txnList;
		}


		/**
		 * Fills the cells from the sale map; a missing "time" key gives null and the equals call
		 * throws.
		 */
		private void initSaleView(View view , final Map<String , String> sale)
		{
			((TextView) view.findViewById(PRICE)).setText(sale.get("price"));
			((TextView) view.findViewById(SELLER)).setText(sale.get("seller"));

			// "time" holds a day count as text: "0" shows today, "1" shows yesterday, and any
			// other value such as "5" shows "5 " followed by the days string.
			if(sale.get("time").equals("0"))
				((TextView) view.findViewById(TIME)).setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.today));
			else if(sale.get("time").equals("1"))
				((TextView) view.findViewById(TIME)).setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.yesterday));
			else
				((TextView) view.findViewById(TIME)).setText(new StringBuilder(String.valueOf(sale.get("time"))).append(" ")
						.append(AndroidResources.getString(Application.getAppContext().getResources() , R.string.days)).toString());

			// The listener is set on every refill so a recycled row's button buys the sale it
			// shows now. The button exists only because createSaleView added it under the same
			// options check.
			if(options == 1)
				((Button) view.findViewById(R.id.market_salelist_buy)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Market.buyCard(sale.get("transactionId") , sale.get("price"));
					}
				});
		}


		private View createSaleView()
		{
			LinearLayout saleLayout = new LinearLayout(context);
			saleLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Each row is a fifteenth of the image height tall; with an image height of 600 that
			// is 40 px, and the same 40 px sizes the coin icon.
			saleLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT , (MenuActivity.getImageHeight() / 15)));
			saleLayout.setBackgroundDrawable(bgListDrawable);

			TextView price = new TextView(context);
			// The price width subtracts the coin icon's width so coin and price together fill one
			// quarter: an 800 px screen and a 40 px icon give 200 - 40 = 160 px.
			price.setLayoutParams(new AbsListView.LayoutParams((Device.getScreenWidth() / 4) - (MenuActivity.getImageHeight() / 15)
					, (MenuActivity.getImageHeight() / 15)));
			price.setId(PRICE);
			price.setTextColor(Color.BLACK);
			price.setGravity(Gravity.CENTER);
			price.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

			ImageView coinsImage = new ImageView(context);
			coinsImage.setLayoutParams(new AbsListView.LayoutParams((MenuActivity.getImageHeight() / 15) , (MenuActivity.getImageHeight() / 15)));
			coinsImage.setBackgroundDrawable(coinDrawable);

			TextView seller = new TextView(context);
			seller.setLayoutParams(new AbsListView.LayoutParams((Device.getScreenWidth() / 4) , (MenuActivity.getImageHeight() / 15)));
			seller.setId(SELLER);
			seller.setTextColor(Color.BLACK);
			seller.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

			TextView time = new TextView(context);
			time.setLayoutParams(new AbsListView.LayoutParams(((Device.getScreenWidth() * 3) / 16) , (MenuActivity.getImageHeight() / 15)));
			time.setId(TIME);
			time.setTextColor(Color.BLACK);
			time.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

			// The order is coin, price, seller, time, which puts the values under the header's
			// price, seller and since columns.
			saleLayout.addView(coinsImage);
			saleLayout.addView(price);
			saleLayout.addView(seller);
			saleLayout.addView(time);

			if(options == 1)
			{
				LayoutInflater inflater = LayoutInflater.from(context);

				// Inflated without a parent; initSaleView later finds its button by
				// R.id.market_salelist_buy.
				View buyView = inflater.inflate(R.layout.button_buy , null);

				Button buyButton = (Button) buyView.findViewById(R.id.market_salelist_buy);
				buyButton.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));

				saleLayout.addView(buyView);
			}

			return saleLayout;
		}
	}
}
