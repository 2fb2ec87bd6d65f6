/*
 * Builds a strip of four menu buttons below a top image and reports which option is tapped. The
 * constructor builds the whole view at once, so the buttons, the height and the first selection
 * all exist before any caller reads them. Button ids 1 to 4 serve as option numbers. onClick
 * passes the id first to setArrowDisplayed, which moves the selection from the stored option to
 * the new one, and then to the registered listener. Callers read the root view and the height to
 * size a container for it.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.Dimensions;

public class BottomMenuBar implements View.OnClickListener{
	
	private View meuView = null;		
	
	private MenuButton home = null;
	private MenuButton play = null;
	private MenuButton cards = null;
	private MenuButton online = null;
	
	/**
	 * Sum of the top image height and the button row height in pixels, computed in buildView.
	 */
	private float menuHeight = 0;
	
	/**
	 * The option currently marked as selected, with 0 meaning none; setArrowDisplayed reads it to
	 * clear the old arrow before marking the new one.
	 */
	private int option = 0;
	/**
	 * @param context
	 */
	public BottomMenuBar(Context context) {
		
		meuView = buildView(context);
	}
	
	private View buildView(Context context) {
		LinearLayout menuBar = new LinearLayout(context);
		LinearLayout btnsLayout = new LinearLayout(context);
		ImageView topImage = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Each button is a quarter of the screen width wide and 5/24 of the width tall; on a 480
		// pixel wide screen that is 120 by 100.
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(Device.getScreenWidth()/4,Device.getScreenWidth() * 5/24);
		
		RelativeLayout menusLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams menusLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Device.getScreenWidth() * 5/24);
		
		menuBar.setLayoutParams(layoutParams);
		btnsLayout.setLayoutParams(layoutParams);
		menuBar.setOrientation(LinearLayout.VERTICAL);
		btnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Ids 1 to 4 follow the left-to-right order and are the option numbers that onClick,
		// setArrowDisplayed and BottomMenuPop.displayMenu switch on.
		home = buildBTN(context, btnLayoutParams, AndroidResources.getString(context.getResources(),R.string.str_home), 1);
		home.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.menu_home));
		
		play = buildBTN(context, btnLayoutParams, AndroidResources.getString(context.getResources(),R.string.str_play), 2);
		play.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.menu_play));
		
		cards = buildBTN(context, btnLayoutParams, AndroidResources.getString(context.getResources(),R.string.text_cards), 3);
		cards.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.menu_cards));
		
		online = buildBTN(context, btnLayoutParams, AndroidResources.getString(context.getResources(),R.string.text_online), 4);
		online.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.menu_online));
		
		btnsLayout.addView(home);
		btnsLayout.addView(play);
		btnsLayout.addView(cards);
		btnsLayout.addView(online);
		
		menusLayout.setLayoutParams(menusLayoutParams);
		menusLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// The top image spans the full width and is width/15 tall, which is 32 pixels on a 480
		// pixel screen.
		topImage.setLayoutParams(new LinearLayout.LayoutParams(Device.getScreenWidth(), Device.getScreenWidth()/15));
		topImage.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(),R.drawable.menu_top));
		menuBar.addView(topImage);
		menuBar.addView(btnsLayout);
		
		// Matches the two rows added to menuBar: on a 480 pixel screen, 32 + 100 = 132. The
		// integer division happens before the value is stored as a float.
		menuHeight = Device.getScreenWidth()/15 + Device.getScreenWidth() * 5/24;
		
		// Marks home as the first choice; this must come after the buildBTN calls because
		// setArrowDisplayed uses the button fields.
		setArrowDisplayed(1);
		
		return menuBar;
	}
	
	private MenuButton buildBTN(Context context, android.widget.LinearLayout.LayoutParams btnLayoutParams, String text, int id) {
		MenuButton btn = new MenuButton(context);
		btn.setTextSize(Dimensions.menuBTNTextSize);
		btn.setLayoutParams(btnLayoutParams);
		btn.setTextColor(-2509214);
		btn.setText(text);
		btn.setId(id);
		// Every button reports to this bar, so a single onClick handles all four.
		btn.setOnClickListener(this);
		
		return btn;
	}
	
	public View getMeuView() {
		return meuView;
	}
	
	public float getMenuHeight() {
		return menuHeight;	
	}
	
	
	public interface OnOptionChangedListener {
		
		/**
		 * Is called when a menu option is clicked.
		 * 
		 * @param option the id of the clicked option
		 */
		void onChanged(int option);
	}

	private OnOptionChangedListener onOptionChangedListener = null;
	
	public void setOnOptionChangedListener(
			OnOptionChangedListener onOptionChangedListener) {
		this.onOptionChangedListener = onOptionChangedListener;
	}

	@Override
	/**
	 * call back method for clicking the button
	 */
	public void onClick(View v) {
		//react only to the four menu option ids
		if (v.getId() > 0 && v.getId() < 5) {
			// The arrow moves before the listener runs, so the bar already shows the new choice
			// when the listener acts on it.
			this.setArrowDisplayed(v.getId());			
			onOptionChangedListener.onChanged(v.getId());
		}
	}

	/**
	 * Moves the selection arrow from the previously picked option to the given one.
	 * @param pickedOption
	 */
	public void setArrowDisplayed(int pickedOption) {
		// unselect the previously picked option
		switch (option) {
		case 1:
			home.setSelected(false);
			break;
		case 2:
			play.setSelected(false);
			break;
		case 3:
			cards.setSelected(false);
			break;
		case 4:
			online.setSelected(false);
			break;
		default:
			break;
		}
		// A value outside 1 to 4 selects no button but is still stored, so the next call has no
		// button to clear.
		switch (pickedOption) {
		case 1:
			home.setSelected(true);
			break;
		case 2:
			play.setSelected(true);
			break;
		case 3:
			cards.setSelected(true);
			break;
		case 4:
			online.setSelected(true);
			break;
		default:
			break;
		}
		
		option = pickedOption;
	}
	
}
