package prilador.client.gaming.moonga.android.market;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.Collection;

// This class is used to display cards that the current player is selling or has sold
public class MarketMySales extends MarketView {
	private MenuActivity context = null;
	
	// Collection for selected cards
	private Collection salesCollection = null;
	
	// This function result is used to get the sales records of current player
	private MoongaFunctionResult getPlayerTransactionResult = new MoongaFunctionResult()
	{

		@Override
		public void functionSucceeded(MoongaStatus status) {
			// Without a txnlist the previous collection and display are left unchanged.
			if(status.getParameter("txnlist") != null)
			{
				List<Map<String, String>> txnList = (List<Map<String, String>>) status.getParameter("txnlist");
				// convert transaction list to card list
				if(salesCollection != null)
				{
					salesCollection.clear();
				}
				else
				{
					salesCollection = new Collection();
				}
				for(int i = 0; i < txnList.size(); i++)
				{
					// keep open transactions, and closed ones whose time is at most 14
					if(!txnList.get(i).get("transactionId").equals("-1") || Integer.parseInt(txnList.get(i).get("time")) <= 14)
					{
						// A new Card is built for each transaction, so the price, transaction id
						// and time belong to that sale. Only the code is copied from the
						// CardManager card.
						Card card = new Card(Integer.parseInt(txnList.get(i).get("cardId")));
						card.setCode(CardManager.getCard(Integer.parseInt(txnList.get(i).get("cardId"))).getCode());
						card.setPrice(txnList.get(i).get("price"));
						card.setTxnId(txnList.get(i).get("transactionId"));
						card.setTxnTime(Integer.parseInt(txnList.get(i).get("time")));
						salesCollection.add(card);
					}
				}
				// Cards are grouped by type before the rows are built from those groups.
				divideCardType(salesCollection);
				initCollection();
			}
		}

		// No transaction left (KO_MARKET) shows an empty list, so a withdrawn last offer is gone.
		@Override
		public void functionFailed(MoongaStatus status) {
			if(status.getStatusCode() == MoongaStatus.StatusCode.KO_MARKET)
			{
				divideCardType(new Collection());
				initCollection();
			}
		}
		
	};
	
	public MarketMySales(MenuActivity context, int option, AbstractView parent) {
		super(context, option, parent);
		this.context = context;
	}
	
	// Set panel title and note of this market
	@Override
	protected void init(View marketView) {
		TextView title = (TextView) marketView.findViewById(R.id.market_title);
        title.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.list_card_selling_sold));
        
        TextView sales_note = new TextView(context);
    	sales_note.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	sales_note.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.note_2weeks_after_sale));
    	sales_note.setGravity(Gravity.CENTER);
    	sales_note.setTextColor(0xffd9b662);
		sales_note.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		((LinearLayout) marketView.findViewById(R.id.market_titlelayout)).setGravity(Gravity.CENTER); 
		((LinearLayout) marketView.findViewById(R.id.market_titlelayout)).addView(sales_note);
        
	}

	// Send a request to the server to get sales list of current player
	@Override
	public void marketFunction() {
		super.marketFunction();
		MoongaAPI.getInstance().getPlayerTransactions(getPlayerTransactionResult);
	}

	@Override
	public void onDestroy() {
		
	}
}
