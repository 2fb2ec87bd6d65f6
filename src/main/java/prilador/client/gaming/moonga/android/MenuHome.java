/*
 * Builds the home screen: the game logo, a version label and five buttons. The constructor runs
 * onCreate right away, so the view and every button field exist before getView or init is called.
 * init sets option 1, fills in the version text and fades in the scroll area. Play and News
 * replace the activity content with a new screen that has this view as its parent. FAQ, Credits
 * and Links instead load a web page into one shared MoongaWebview.
 */
package prilador.client.gaming.moonga.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.api.MoongaAPI;

/**
 * The home screen of the game.
 */
public class MenuHome extends AbstractView implements View.OnClickListener {
	
	/** debug tag */
	private static final String TAG = "MoongaHome";
	private Button btnPlay = null;
	private Button btnNews = null;
	private Button btnFaq = null;
	private Button btnCredits = null;
	private Button btnLinks = null;
	private TextView information = null;
	private View homeView = null;
	private MenuActivity context = null;
	private MoongaWebview webview = null;

	/**
	 * Construct the home view.
	 */
	public MenuHome(MenuActivity _context, AbstractView parent) {
		super(parent);
		this.context = _context;
		onCreate();
	}
	

	/**
	 * Initialize the view and create the WebView.
	 */
	public void onCreate() {
		homeView = LayoutInflater.from(context).inflate(R.layout.menu_home, null);
		// One web view is made each time the layout is built, and the FAQ, Credits and Links
		// buttons all reuse it.
		webview = new MoongaWebview(this);
		
		ImageView moonga = new ImageView(context);
		// The logo spans the screen width and keeps a 430 by 153 shape using integer math. For
		// example, a screen 860 pixels wide gives a height of 860 * 153 / 430 = 306.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Device.getScreenWidth(),
				Device.getScreenWidth() * 153 / 430);
		moonga.setLayoutParams(params);
		moonga.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),
				R.drawable.moonga_logo));
		((RelativeLayout) homeView.findViewById(R.id.liner_moongahome)).addView(moonga);
		
		homeView.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),
				R.drawable.bghome));
		btnPlay = (Button) homeView.findViewById(R.id.home_btplay);
		btnNews = (Button) homeView.findViewById(R.id.home_btpnews);
		btnFaq = (Button) homeView.findViewById(R.id.home_btpfaq);
		btnCredits = (Button) homeView.findViewById(R.id.home_credits);
		btnLinks = (Button) homeView.findViewById(R.id.home_links);
		information = (TextView) homeView.findViewById(R.id.home_information);
		btnPlay.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btnCredits.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btnNews.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btnFaq.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btnLinks.setTypeface(FontStyle.getNormalStyle(context,MoongaActivity.getNormalFonts()));
		btnPlay.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnFaq.setOnClickListener(this);
		btnCredits.setOnClickListener(this);
		btnLinks.setOnClickListener(this);
	}

	/**
	 * Show the version information and animate the home screen.
	 */
	public void init() {
		context.setOptions(1);
		// When the debug property is set, the label shows the server's reference protocol FQDN on
		// a second line below the version.
		if (ApplicationProperties.getInstance().getBooleanProperty(
				"debug")) {
			information.setText("V" + Application.getVersionName() + "\n"
					+ MoongaAPI.getInstance().getReferenceProtocolFqdn());
		} else {
			information.setText("V" + Application.getVersionName());
		}
		
		
		homeView.findViewById(R.id.home_scroll).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.alpha_transparent_to_1));
	}

	/**
	 * Handle clicks on the buttons.
	 */
	public void onClick(View v) {
		// Ids not listed here match no case and do nothing.
		switch (v.getId()) {
		case R.id.home_btplay:
			MenuPlay mainScreen = new MenuPlay(context, this);
			context.setContentView(mainScreen);
			break;
		case R.id.home_btpnews:
			MenuOnline menuOnline = new MenuOnline(context,this,MenuOnline.NEWS);
			context.setContentView(menuOnline);
			break;
		case R.id.home_btpfaq:
			webview.reFreshView(MoongaConstants.MoongaUrl.FAQ_URL.getUrl());
			break;
		case R.id.home_credits:
			webview.reFreshView(MoongaConstants.MoongaUrl.CREDITS_URL.getUrl());
			break;
		case R.id.home_links:
			webview.reFreshView(MoongaConstants.MoongaUrl.ONLINE_URL.getUrl());
			break;
		}
	}

	/**
	 * @see prilador.client.gaming.moonga.android.AbstractView#getView()
	 */
	public View getView() {
		// The constructor has already run onCreate, so this normally returns the existing view.
		// The layout is rebuilt only if homeView is null.
		if(homeView ==null){
			onCreate();
		}
		return homeView;
	}

	/**
	 * @see prilador.client.gaming.moonga.android.AbstractView#onDestroy()
	 */
	public void onDestroy() {
		context.dismissBottomMenu();
	}

}
