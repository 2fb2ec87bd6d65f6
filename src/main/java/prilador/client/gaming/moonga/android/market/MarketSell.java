/*
 * Sell screen of the market, built on MarketView. After the base request for user info it asks for
 * the attack and the support collection, and both replies go to one shared callback. The
 * collection counter means only the second successful reply copies the player's two collections
 * from PlayBox into the base class, calls initCollection and resets the counter. A failure closes
 * the progress box and leaves the counter as it is; marketFunction sets it back to 0 before each
 * new pair of requests. init(View) sets the title to the select-card prompt followed by the sell
 * word in upper case.
 */
package prilador.client.gaming.moonga.android.market;

import android.view.View;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;

public class MarketSell extends MarketView
{
	private MenuActivity	context			= null;
	/**
	 * Counts successful collection replies: 0 before the first, 1 after it.
	 */
	private int				collection		= 0;

	private MoongaFunctionResult getCollectionResult = new MoongaFunctionResult()
	{
		@Override
		public void functionSucceeded(MoongaStatus status)
		{
			// The login lock is released on success and on failure alike.
			LoginProcess.unLockLoginProcess();

			// waits for both the attack and the support collection before showing them
			if(collection == 0)
				collection++;
			else
			{
				ProgressBox.close();

				// Both collections are read from the player held by PlayBox, so the grid is built
				// only once both replies have arrived, whichever came first.
				setAttackCollection(PlayBox.getInstance().getPlayer().getAttackCollection());
				setSupportCollection(PlayBox.getInstance().getPlayer().getSupportCollection());

				// Builds the adapters from the collections just set and shows the card panel.
				initCollection();

				collection = 0;
			}
		}


		@Override
		public void functionFailed(MoongaStatus status)
		{
			LoginProcess.unLockLoginProcess();
			
			ProgressBox.close();
		}
	};

	
	/*
	 * Public Class Methods
	 */
	public MarketSell(MenuActivity context , int option , AbstractView parent)
	{
		// This class's fields, getCollectionResult included, are set only after super returns, so
		// the base constructor's onCreate must not rely on them.
		super(context , option , parent);
		this.context = context;
	}
	
	
	/*
	 * Public Methods
	 */
	@Override
	public void onDestroy()
	{
		
	}

	
	/*
	 * Public Methods Override
	 */
	@Override
	public void marketFunction()
	{
		// The base call requests user info so the copper coin count is shown.
		super.marketFunction();
		
		// Each call waits for its own two replies, even after one of an earlier call failed.
		collection = 0;
		MoongaAPI.getInstance().getCollection(this.context , Card.CardType.ATTACK , getCollectionResult);	
		MoongaAPI.getInstance().getCollection(this.context , Card.CardType.SUPPORT , getCollectionResult);
	}
	
	
	/*
	 * Protected Methods
	 */
	@Override
	protected void init(View marketView)
	{
		((TextView) marketView.findViewById(R.id.market_title)).setText(
				new StringBuilder(String.valueOf(AndroidResources.getString(Application.getAppContext().getResources() , R.string.select_card_youwant_to))).append(" ")
				.append(AndroidResources.getString(Application.getAppContext().getResources() , R.string.sell).toUpperCase()).toString());
	}
}
