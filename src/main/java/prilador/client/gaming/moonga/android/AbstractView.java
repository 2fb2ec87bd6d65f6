/*
 * Base for the menu screens the activity swaps in: each one keeps the screen it returns to,
 * supplies its root View, and handles setup, teardown and the back key.
 */
package prilador.client.gaming.moonga.android;

import android.view.View;

public abstract class AbstractView {

	private AbstractView parent = null;
	
	public AbstractView(AbstractView parent) {
		this.parent = parent;
	}
	
	public AbstractView getParent() {
		return parent;
	}
	
	public abstract void init();
	
	public abstract View getView();
	
	public abstract void onDestroy();
	
	/**
	 * Returning false means the press was not consumed, so MenuActivity goes to the parent screen
	 * or asks whether to quit.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
