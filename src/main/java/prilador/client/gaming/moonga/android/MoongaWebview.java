/*
 * Shows a page in a web view inside the menu activity. reFreshView chooses the URL, falling back
 * to the URL constant when given null, inflates the layout once and passes this view to the
 * activity; init then loads that URL with JavaScript enabled.
 */
package prilador.client.gaming.moonga.android;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class MoongaWebview extends AbstractView {
	private static final String URL = "http://www.google.com";
	private static final String TAG = "MoongaWebview";
	private WebView webView = null;
	private String urlString = "";
	private MenuActivity context = null;
	private View moongaWebview = null;

	public MoongaWebview(AbstractView parent) {
		super(parent);
		this.context = MenuActivity.getMenuActivity();
	}

	public void reFreshView(String source) {
		if (source == null) {
			urlString = URL;
		} else {
			urlString = source;
		}
		if (moongaWebview == null) {
			moongaWebview = LayoutInflater.from(context).inflate(
					R.layout.web_view, null);
		}
		MenuActivity.getMenuActivity().setContentView(MoongaWebview.this);
	}

	@Override
	public void init() {
		// Reads the layout that reFreshView inflates, so init works only after reFreshView has run
		// at least once.
		webView = (WebView) moongaWebview.findViewById(R.id.webview);
		webView.clearView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlString);
		webView.requestFocus();
	}

	@Override
	public View getView() {
		return moongaWebview;
	}

	@Override
	public void onDestroy() {

	}
}
