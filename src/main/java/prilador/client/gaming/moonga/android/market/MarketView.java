/*
 * Abstract base for market screens. It inflates the market_cards layout and holds an attack and a
 * support card collection, showing one of them at a time in a four-column grid that the attack and
 * support buttons switch. The constructor registers the instance through Market.setMarketView and
 * builds the views. init() animates the title, lets the subclass set its title through init(View),
 * then calls marketFunction to fetch user info and show the copper coin count. Subclasses fill the
 * collections through the setters or divideCardType and then call initCollection, which builds the
 * adapters and opens MarketCardZoom on item clicks. isSupportCards is shared by the buttons,
 * initCollection and the item click, and it decides which adapter is shown and read.
 */
package prilador.client.gaming.moonga.android.market;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.CardsAdapter;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.SmallImageAdapter;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.Collection;

public abstract class MarketView extends AbstractView implements View.OnClickListener
{
	/**
	 * Both adapters stay null until initCollection runs.
	 */
	private CardsAdapter		attAdapter					= null;
	private CardsAdapter		suppAdapter					= null;
	private GridView			gridView					= null;
	private MenuActivity		context						= null;
	/**
	 * Kept across initCollection calls, so a refresh keeps the tab the user last chose.
	 */
	private boolean				isSupportCards				= false;
	private Button				attack						= null;
	private Button				support						= null;
	private TextView			coppercoins					= null;
	/**
	 * A value of 2 selects SmallImageAdapter in initCollection; the value is also passed on to
	 * MarketCardZoom.
	 */
	private int					marketOption				= 0;
	private LinearLayout		spellLayout					= null;
	/**
	 * Both start empty; the setters replace them and divideCardType clears and refills them.
	 */
	private Collection			attackCollection			= new Collection();
	private Collection			supportCollection			= new Collection();
	private View				marketView					= null;

	private MoongaFunctionResult	getUserInfoResult		= new MoongaFunctionResult()
	{
		@Override
		public void functionSucceeded(MoongaStatus status)
		{
			coppercoins.setText(String.valueOf(PlayBox.getInstance().getPlayer().getCopperCoins()));
		}


		@Override
		public void functionFailed(MoongaStatus status)
		{
			// Only a missing session starts a new login; other failures leave the coin text
			// unchanged.
			if(status.getStatusCode() == MoongaStatus.StatusCode.NO_SESSION)
			{
				LoginProcess login = new LoginProcess();
				login.login(context);
			}
		}
	};

	
	/*
	 * Public Class Methods
	 */
	public MarketView(MenuActivity context , int option , AbstractView parent)
	{
		super(parent);
		this.context = context;
		this.marketOption = option;

		// Registers this instance before the views are built.
		Market.setMarketView(this);
		// onCreate runs inside the constructor, before any subclass field initializers have run.
		onCreate();
	}
	
	
	/*
	 * Public Methods
	 */
	public void onCreate()
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		marketView = inflater.inflate(R.layout.market_cards , null);
		marketView.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources() , R.drawable.bg_market));

		attack = (Button) marketView.findViewById(R.id.market_btnattack);
		support = (Button) marketView.findViewById(R.id.market_btnsurpport);
		coppercoins = (TextView) marketView.findViewById(R.id.market_coppercoins);
		gridView = (GridView) marketView.findViewById(R.id.market_gridview);
		spellLayout = (LinearLayout) marketView.findViewById(R.id.market_spelllayout);

		((TextView) marketView.findViewById(R.id.market_youhave)).setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));
		((TextView) marketView.findViewById(R.id.market_coppercoins)).setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));
		((TextView) marketView.findViewById(R.id.market_title)).setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));
		((TextView) marketView.findViewById(R.id.market_youhave)).setText(AndroidResources.getString(Application.getAppContext().getResources() , R.string.youhave));

		attack.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));
		support.setTypeface(FontStyle.getNormalStyle(Application.getAppContext() , MoongaActivity.getNormalFonts()));
		spellLayout.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources() , R.drawable.bgfiltercollection));
		// The card panel stays hidden until initCollection shows and animates it.
		spellLayout.setVisibility(View.GONE);
		
		attack.setOnClickListener(this);
		support.setOnClickListener(this);
	}


	public void initCollection()
	{
		// New adapters are built on every call, so the grid never keeps cards from an earlier
		// load.
		if(marketOption == 2)
		{
			attAdapter = new SmallImageAdapter(Application.getAppContext());
			suppAdapter = new SmallImageAdapter(Application.getAppContext());
		}
		else
		{
			attAdapter = new MarketCardImageAdapter(Application.getAppContext());
			suppAdapter = new MarketCardImageAdapter(Application.getAppContext());
		}

		attAdapter.setCardArray(attackCollection.toCardArray());
		suppAdapter.setCardArray(supportCollection.toCardArray());

		// Only the support case restyles the buttons; in the attack case the buttons keep their
		// current look.
		if(isSupportCards)
		{
			support.setBackgroundResource(R.drawable.buttongold);
			support.setTextColor(Color.BLACK);
			
			attack.setBackgroundResource(R.drawable.button2);
			attack.setTextColor(Color.parseColor("#D9B662"));

			setSpellViews(suppAdapter);
		}
		else
			setSpellViews(attAdapter);

		// isSupportCards is read when the click happens, so the adapter read matches the tab shown
		// at that moment.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent , View view , int position , long selectedId)
			{
				Card card = null;

				if(isSupportCards)
					card = (Card) suppAdapter.getItem(position);
				else
					card = (Card) attAdapter.getItem(position);

				// A card whose transaction id equals "-1" opens no zoom view.
				if(!card.getTxnId().equals("-1"))
				{
					MarketCardZoom cardZoom = new MarketCardZoom();
					cardZoom.onCreate(context , card , marketOption);
				}
			}
		});

		spellLayout.setVisibility(View.VISIBLE);
		spellLayout.startAnimation(AnimationUtils.loadAnimation(context , R.anim.translate_up_to_0));
	}

	
	/*
	 * Public Method Override
	 */
	@Override
	public void onClick(View view)
	{
		// Each button marks itself gold with black text, sets the other to the plain style and
		// puts its own adapter into the grid.
		switch(view.getId())
		{
			case R.id.market_btnattack:
				isSupportCards = false;
				
				attack.setBackgroundResource(R.drawable.buttongold);
				attack.setTextColor(Color.BLACK);
				
				support.setBackgroundResource(R.drawable.button2);
				support.setTextColor(Color.parseColor("#D9B662"));

				setSpellViews(attAdapter);

				break;

			case R.id.market_btnsurpport:
				isSupportCards = true;

				support.setBackgroundResource(R.drawable.buttongold);
				support.setTextColor(Color.BLACK);
				
				attack.setBackgroundResource(R.drawable.button2);
				attack.setTextColor(Color.parseColor("#D9B662"));

				setSpellViews(suppAdapter);

				break;
		}
	}


	/*
	 * Private Methods
	 */
	private void setSpellViews(CardsAdapter cardsAdater)
	{
		// The column count is set again on every switch, next to the new adapter.
		gridView.setNumColumns(4);
		gridView.setAdapter(cardsAdater);
	}


	public void addToAttackCollection(Card card)
	{
		attackCollection.add(card);
	}


	public void addToSupportCollection(Card card)
	{
		supportCollection.add(card);
	}


	/**
	 * Splits a mixed collection by card code: "1" goes to attack, "51" goes to support, and any
	 * other code is dropped, so codes 1, 51 and 7 give one card in each list and ignore the third.
	 * Both lists are cleared first so repeated calls do not duplicate cards.
	 */
	public void divideCardType(Collection cardsCollection)
	{
		attackCollection.clear();
		supportCollection.clear();

		for(int i = 0 ; i < cardsCollection.size() ; i++)
		{
			if(cardsCollection.get(i).getCode().equals("1"))
				addToAttackCollection(cardsCollection.get(i));
			else if(cardsCollection.get(i).getCode().equals("51"))
				addToSupportCollection(cardsCollection.get(i));
		}
	}


	/**
	 * Replaces the reference rather than adding to the current list; initCollection must run
	 * afterwards to show the change.
	 */
	public void setAttackCollection(Collection collection)
	{
		this.attackCollection = collection;
	}


	public void setSupportCollection(Collection collection)
	{
		this.supportCollection = collection;
	}
	
	
	/**
	 * Subclasses that override this call super so the coin count is still fetched.
	 */
	public void marketFunction()
	{
		MoongaAPI.getInstance().getUserInfo(getUserInfoResult);
	}
	
	
	/*
	 * Public Methods Override
	 */
	@Override
	public View getView()
	{
		return marketView;
	}

	
	@Override
	public void init()
	{
		// The order is title animation, then the subclass title through init(View), then the
		// network request.
		marketView.findViewById(R.id.market_titlelayout).startAnimation(AnimationUtils.loadAnimation(context , R.anim.translate_down_to_0));
		init(marketView);
		marketFunction();
	}
	
	
	/*
	 * Protected Methods
	 */
	protected abstract void init(View marketView);
}
