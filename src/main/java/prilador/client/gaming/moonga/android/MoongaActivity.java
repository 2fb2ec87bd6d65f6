/*
 * Base activity that keeps static state shared by every screen of the game. Each instance is
 * pushed on a static stack in onCreate and popped in onDestroy, so exit() can finish every live
 * screen before killing the process. onCreate picks the font for the device language. onStart
 * recomputes the shared card image size, records whether other music was playing, and registers
 * the activity with MoongaAPI. inform() is the error path: it shows a dialog whose OK button shuts
 * the whole app down.
 */
package prilador.client.gaming.moonga.android;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import java.util.Stack;

import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.Dimensions;
import prilador.client.android.util.Sound;
import prilador.client.gaming.moonga.android.api.MoongaAPI;

public class MoongaActivity extends Activity {
	/**
	 * Holds every created and not yet destroyed instance, in creation order; exit() walks it to
	 * finish them all.
	 */
	private static Stack<MoongaActivity> activityStack = new Stack<MoongaActivity>();
	/**
	 * Fetched once by the first activity created and reused by all later ones, so onStart can rely
	 * on it being non-null.
	 */
	private static AudioManager audioManager = null;
	private static String normalFonts = "";

	private View currentView; /* 当前的View */
	private static int imageWidth = 0;
	private static int imageHeight = 0;

	private RewardsView rewardsView = null;

	public View getCurrentView() {
		return currentView;
	}

	/**
	 * Records the view so notification() can anchor the rewards popup on whatever is currently
	 * displayed.
	 */
	public void setContentView(View v) {
		super.setContentView(v);
		currentView = v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static and overwritten by every onCreate: language code ja selects FONT_HGRPRE, any
		// other language selects the regular Garamond asset.
		if (Device.getCurrentDeviceLanguageCode().equals("ja")) {
			normalFonts = MoongaConstants.FONT_HGRPRE;
		} else {
			normalFonts = MoongaConstants.FONT_AGARAMONDPRR_REGULAR;
		}

		if (audioManager == null) {
			audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		}
		activityStack.add(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Device must be initialised before Dimensions.init and the screen size reads below.
		Device.initDevice(this);
		Dimensions.init();

		// Fits a 112:157 width-to-height box into 7/8 of the limiting side. For 480x800: 75360 is
		// not greater than 89600, so width = 420 and height = 420*157/112 = 588. For 800x480:
		// 125600 > 53760, so height = 420 and width = 420*112/157 = 299.
		if (Device.getScreenWidth() * 157 > Device.getScreenHeight() * 112) {
			imageHeight = Device.getScreenHeight() * 7 / 8;
			imageWidth = getImageHeight() * 112 / 157;
		} else {
			imageWidth = Device.getScreenWidth() * 7 / 8;
			imageHeight = getImageWidth() * 157 / 112;
		}

		if (audioManager.isMusicActive()) {
			Sound.setPersonalMusicPlay(true);
		} else {
			Sound.setPersonalMusicPlay(false);
		}

		// Makes this the activity that MoongaHandler and other callers reach through
		// getCurrentActivity.
		MoongaAPI.getInstance().setCurrentActivity(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void inform(String messages) {
		// Skips the dialog once the activity is finishing, and closes any progress box first so
		// the message is not hidden behind it.
		if (!this.isFinishing()) {
			DialogBox.DialogBoxInterface MessageBoxListen = new DialogBox.DialogBoxInterface() {

				public void onLeftClick() {
					exit();
				}

				public void onRightClick() {
				}
			};
			ProgressBox.close();
			DialogBox.show(this, MoongaConstants.TITLE, messages,
					AndroidResources.getString(getResources(), R.string.ok),
					null, MessageBoxListen);
		}
	}

	public void notification() {
		this.rewardsView = new RewardsView(this, getCurrentView());
		rewardsView.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing rewards popup so it does not outlive its activity.
		if (rewardsView != null)
			if (rewardsView.getPopupWindow().isShowing())
				rewardsView.getPopupWindow().dismiss();
		activityStack.remove(this);
	}

	private void exit() {
		for (MoongaActivity moonga : activityStack) {
			moonga.finish();
		}
		// The stack holds only live activities, so each screen is finished before the process is
		// killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getNormalFonts() {
		return normalFonts;
	}

	public static int getImageWidth() {
		return imageWidth;
	}

	public static int getImageHeight() {
		return imageHeight;
	}
}
