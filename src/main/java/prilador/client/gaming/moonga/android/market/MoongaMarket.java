/*
 * Builds the market's welcome screen, with a vendor figure, a speech frame and three buttons, and
 * routes the player to the purchase, sell or my-sales page. The constructor runs onCreate, which
 * inflates and styles the view and wires the buttons; init then plays the entrance animations. A
 * button click stores an option code from 1 to 3 and plays the exit animations. When the vendor's
 * slide ends, switchMarketPage builds the matching page and hands it to the activity's
 * setContentView.
 */
package prilador.client.gaming.moonga.android.market;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;

public class MoongaMarket extends AbstractView implements View.OnClickListener
{
	private View welcomeView = null;
	private RelativeLayout frame = null;
	private ImageView human = null;
	private MenuActivity context = null;
	/**
	 * Option code set by the last click: 1 for purchase, 2 for sell, 3 for my sales, and 0 before
	 * any click.
	 */
	private int options = 0;
	
	public MoongaMarket(MenuActivity context, AbstractView parent)
    {
        super(parent);		
        this.context = context;
        // Builds the view at once, so getView returns the inflated layout as soon as the
        // constructor returns.
        this.onCreate();
    }

    @SuppressWarnings("deprecation")
    public void onCreate()
    {	
    	// Inflated with no parent; callers attach it through getView.
    	this.welcomeView = LayoutInflater.from(this.context).inflate(R.layout.market_welcome, null);
    	this.welcomeView.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(), R.drawable.bg_market));
    	
    	this.human = (ImageView)this.welcomeView.findViewById(R.id.market_welcome_humen);
    	this.frame =  (RelativeLayout) this.welcomeView.findViewById(R.id.market_welcome_frame);
    	this.frame.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(), R.drawable.bulle_merchant));
    	this.human.setBackgroundDrawable(AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(), R.drawable.vendor));
    	
    	TextView hello = (TextView)this.welcomeView.findViewById(R.id.market_welcome_hello);
    	Button purchase = (Button)this.welcomeView.findViewById(R.id.market_welcome_purchase);
    	Button sell = (Button)this.welcomeView.findViewById(R.id.market_welcome_sell);
    	Button mySales = (Button)this.welcomeView.findViewById(R.id.market_welcome_mysale);
    	 
    	hello.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
    	purchase.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
    	sell.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
    	mySales.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
    	    	
    	// All three buttons share this object as their listener, and onClick tells them apart by
    	// view id.
    	purchase.setOnClickListener(this);
    	sell.setOnClickListener(this);
    	mySales.setOnClickListener(this);
    }   
   
    public void onClick(View view) {
		switch (view.getId()) {
			case R.id.market_welcome_purchase:
				this.options = 1;
				break;
			case R.id.market_welcome_sell:
				this.options = 2;
				break;
			case R.id.market_welcome_mysale:
				this.options = 3;
				break;
		}

		// The frame fades out at once while the vendor's slide starts one step (400 ms) later; the
		// page switch waits for the slide's end so the whole exit is seen.
		this.playAlaphaAnimation(this.frame, R.anim.alpha_1_to_transparent, 0, null);				
		this.playTranslateAnimation(this.human, R.anim.translate_down_to_1, 1, new MarketMethod() {

			public void method() {
				// Reads the options field when the animation ends, not when the click happened.
				MoongaMarket.this.switchMarketPage(options);
			}
		});
	}
    
    public void switchMarketPage(int num)
    {
    	// Codes other than 1 to 3 open nothing; each page receives the same number as its code.
    	switch(num)
    	{
    	case 1:
    		this.gotoPurchase();
    		break;
    	case 2:
    		this.gotoSell();
    		break;
    	case 3:
    		this.gotoMySales();
    		break;
    	}
    }
    
    private void gotoPurchase()
    {
    	MarketPurchase marketPurchase = new MarketPurchase(context, 1, this);
    	this.context.setContentView(marketPurchase);
    } 
    
    private void gotoSell()
    {
    	MarketSell marketSell = new MarketSell(context, 2, this);
    	this.context.setContentView(marketSell);    	
    } 
    
    private void gotoMySales()
    {
    	MarketMySales marketMySales = new MarketMySales(context, 3, this);
    	this.context.setContentView(marketMySales);
    } 
    
    /**
     * startTime counts 400 ms steps, so 1 delays the start by 400 ms. When marketMethod is given,
     * its method runs from onAnimationEnd.
     */
    private void playTranslateAnimation(View view, int animId, int startTime, final MarketMethod marketMethod)
    {
    	Animation translateAnimation = AnimationUtils.loadAnimation(this.context, animId);
    	translateAnimation.setStartOffset(startTime * 400);
    	view.startAnimation(translateAnimation);
    	
    	if(marketMethod != null)
    	{
    		translateAnimation.setAnimationListener(new Animation.AnimationListener() {				
        		public void onAnimationStart(Animation animation) {}			
        		public void onAnimationRepeat(Animation animation) {}			
        		public void onAnimationEnd(Animation animation) {
        			marketMethod.method();
        	    }
        	});
    	}
    }
    
    /**
     * The duration is fixed at 400 ms whatever the resource says, and fillAfter keeps the final
     * alpha, so a faded-out frame stays hidden.
     */
    private void playAlaphaAnimation(View view, int animId, int startTime, MarketMethod marketMethod)
    {
    	Animation alphaAnimation = AnimationUtils.loadAnimation(this.context, animId);
    	alphaAnimation.setDuration(400);
    	alphaAnimation.setFillAfter(true);
    	alphaAnimation.setStartOffset(startTime * 400);
    	view.startAnimation(alphaAnimation);
    }

	/**
	 * Entrance sequence: the vendor slides up at once and the frame fades in after 2 × 400 = 800
	 * ms.
	 */
	public void init() {
		this.playTranslateAnimation(this.human, R.anim.translate_up_to_0, 0, null);
		this.playAlaphaAnimation(this.frame, R.anim.alpha_transparent_to_1, 2, null);
	}

	@Override
	public View getView() {
		return this.welcomeView;
	}

	@Override
	public void onDestroy() {
	}
	
	/**
	 * Callback run when an animation ends; onClick uses it to switch pages after the vendor's exit
	 * slide.
	 */
	interface MarketMethod
	{
	    void method();
	}
}
