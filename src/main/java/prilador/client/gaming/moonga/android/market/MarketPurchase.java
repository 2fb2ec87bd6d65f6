package prilador.client.gaming.moonga.android.market;

import android.view.View;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

// This class is used to display all the market's offers,
// display them in rows by their card types.
public class MarketPurchase extends MarketView {
	private MenuActivity context = null;
	
	// This function result is used to get current offers list of the market
	private MoongaFunctionResult getOffersResult = new MoongaFunctionResult()
	{

		@Override
		public void functionSucceeded(MoongaStatus status) {
			// The result is read from the PlayBox player's offers collection, not from status.
			divideCardType(PlayBox.getInstance().getPlayer().getOffersCardCollection());
			initCollection();
		}

		@Override
		public void functionFailed(MoongaStatus status) {
			// log in again when the session is missing
			if(status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION)
			{
				LoginProcess login = new LoginProcess();
				login.login(context);
			}
		}
		
	};
	
	public MarketPurchase(MenuActivity context, int option, AbstractView parent) {
		super(context, option, parent);
		this.context = context;
	}
	
	// Send a request to the server to get all current offers of the market
	  @Override
	public void marketFunction() {
		super.marketFunction();
		  MoongaAPI.getInstance().getOffers(getOffersResult);
	}

	// Set panel title of this market
	@Override
	protected void init(View marketView) {
		TextView title = (TextView) marketView.findViewById(R.id.market_title);
        // The second part is upper-cased with the default locale.
        title.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.select_card_youwant_to) + " " +
        		AndroidResources.getString(Application.getAppContext().getResources(), R.string.purchase).toUpperCase());
	}

	@Override
	public void onDestroy() {
		
	}
	
}
