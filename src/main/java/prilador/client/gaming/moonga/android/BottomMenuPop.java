/*
 * Shows the bottom menu bar in a popup window over a MenuActivity and turns a chosen option into a
 * new screen. The bar is created on the first showMenuPop call, so displayMenu can run before any
 * bar exists, as MenuActivity.onResume does. Each option builds a fresh screen and hands it to the
 * activity; the home screen has no parent, and the others get a new MenuHome as their parent. The
 * popup is dismissed afterwards.
 */
package prilador.client.gaming.moonga.android;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class BottomMenuPop {
	
	private MenuActivity context = null;
	
	private BottomMenuBar bottomMenuBar = null;
	
	private PopupWindow popupWindow = null;
	
	public BottomMenuPop(MenuActivity context) {
		this.context = context;
		
		popupWindow = new PopupWindow(context);
	}

	public void showMenuPop(int options, AbstractView abstractView){
		// Option 0 means no option is set yet, so nothing is shown.
		if (options != 0) {
			if (bottomMenuBar == null){
				onCreate();
			}
			// The arrow is set from the activity's stored option on every show, not only when the
			// bar is created.
			bottomMenuBar.setArrowDisplayed(context.getOptions());
			popupWindow.showAtLocation(abstractView.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void onCreate() {
		bottomMenuBar = new BottomMenuBar(context);
		bottomMenuBar.setOnOptionChangedListener(new BottomMenuBar.OnOptionChangedListener() {

			@Override
			public void onChanged(int options) {
				displayMenu(options);
			}
		});
		
		popupWindow.setContentView(bottomMenuBar.getMeuView());
		ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(transparent);
		popupWindow.setAnimationStyle(R.style.window_bottom_vertical_move);
		// The height comes from the bar's computed size, cut down to whole pixels.
		popupWindow.setHeight((int) bottomMenuBar.getMenuHeight());
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setOutsideTouchable(true);
	}
	
	public void displayMenu(int options) {
		switch(options) {
		case 1 :
			homeEvent();
			break;
		case 2 :
			playEvent();
			break;
		case 3 :
			deckEvent();
			break;
		case 4 :
			onlineEvent();
			break;
		}
		// The popup is dismissed for every value, including values outside 1 to 4 that change no
		// screen.
		dismiss();
	}
	
	private void homeEvent() {
		//create the home menu view
		MenuHome menuHome = new MenuHome(context, null);
		//present the first view
		context.setContentView(menuHome);
	}

	private void playEvent() {
		MenuPlay menuPlay = new MenuPlay(context, new MenuHome(context, null));
		context.setContentView(menuPlay);
	}

	private void deckEvent() {
		MenuDeck menuDeck = new MenuDeck(context, new MenuHome(context, null));
		context.setContentView(menuDeck);
	}
	
	private void onlineEvent() {
		MenuOnline menuOnline = new MenuOnline(context, new MenuHome(context, null), MenuOnline.CHAT);
		context.setContentView(menuOnline);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public boolean isShowing() {
		return popupWindow.isShowing();
	}
}
