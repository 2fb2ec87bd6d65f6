/*
 * Builds and shows the reward popups that follow a game, reading the pending rewards held by
 * MoongaAPI. show() works through that list from the front. XP, silver, copper and ELO gains and
 * new grades become banner views collected by the inner RewardsManager. A card reward is shown at
 * once in a full-screen popup and ends the pass. When the list is empty, the collected banners
 * appear in a popup at the right edge and play one after another. Both kinds use the single
 * PopupWindow that RewardsManager creates, which the revealed card's tap also dismisses.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class RewardsView {
	private RewardsManager rewardsManager = null;
	/**
	 * Set by the RewardsManager constructor, which this class's constructor runs, so it exists
	 * before any other method is called.
	 */
	private PopupWindow popupWindow = null;
	private Context context;

	public RewardsView(Context context, View parent) {
		this.context = context;
		rewardsManager = new RewardsManager(context, parent);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Builds one gain banner: the amount and a type icon, above a line naming the source, on the
	 * reward background at alpha 225 of 255.
	 */
	public View gainRewards(String gainsType, String gainsNum, String fromWhere) {
		Drawable drawable = AndroidResources.getBitMapDrawable(
				context.getResources(), R.drawable.bg_popup_reward);
		drawable.setAlpha(225);

		TextView number = new TextView(context);
		number.setText("+" + gainsNum + "  ");
		number.setTextColor(-2509214);
		// Text size grows with screen width in whole steps: width 1080 gives 1080/100 + 12 = 22.
		number.setTextSize((Device.getScreenWidth() / 100)+12);
		number.setTypeface(FontStyle.getKoriganBoldStyle(context,
				"fonts/koriganitcstd_bold.otf"));

		ImageView flag = new ImageView(context);
		// gainsType picks the icon and its size from the screen width. For width 1080, XP is
		// 108x49 (1080*5/110), silver and copper are 108x108, and ELO is 108x58 (1080*42/780). Any
		// other type leaves the icon with no size or image.
		if (gainsType.equals("XP_GIVEN_FROM")) {
			flag.setLayoutParams(new ViewGroup.LayoutParams(
					Device.getScreenWidth() / 10,
					Device.getScreenWidth() * 5/ 110));
			flag.setBackgroundResource(R.drawable.xp);
		} else if (gainsType.equals("SILVERS_GIVEN_FROM")) {
			flag.setLayoutParams(new ViewGroup.LayoutParams(
					Device.getScreenWidth() / 10, Device.getScreenWidth() / 10));
			flag.setBackgroundResource(R.drawable.silver_coins);
		} else if (gainsType.equals("COPPERS_GIVEN_FROM")) {
			flag.setLayoutParams(new ViewGroup.LayoutParams(
					Device.getScreenWidth() / 10, Device.getScreenWidth() / 10));
			flag.setBackgroundResource(R.drawable.copper_coins);
		} else if (gainsType.equals("ELO_GIVEN_FROM")) {
			flag.setLayoutParams(new ViewGroup.LayoutParams(
					Device.getScreenWidth() / 10,
					Device.getScreenWidth() * 42 / 780));
			flag.setBackgroundResource(R.drawable.elo);
		}

		LinearLayout coins = new LinearLayout(context);
		coins.setOrientation(LinearLayout.HORIZONTAL);
		coins.setGravity(Gravity.CENTER);
		coins.addView(number);
		coins.addView(flag);

		TextView textGains = new TextView(context);
		textGains.setText("Gain from the ");
		textGains.setPadding(Device.getScreenWidth() / 36, 0, 0, 0);
		textGains
				.setTextColor(-2509214);
		textGains.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity
				.getNormalFonts()));

		TextView from = new TextView(context);
		from.setText(fromWhere + "  ");
		from.setTextSize((Device.getScreenWidth() / 100)+5);
		from.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity
				.getNormalFonts()));
		from.setTextColor(-2509214);

		LinearLayout details = new LinearLayout(context);
		details.setOrientation(LinearLayout.HORIZONTAL);
		details.addView(textGains);
		details.addView(from);

		LinearLayout gain = new LinearLayout(context);
		gain.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Device.getScreenWidth() / 8));
		gain.setGravity(Gravity.CENTER);
		gain.setOrientation(LinearLayout.VERTICAL);
		gain.setBackgroundDrawable(drawable);
		gain.addView(coins);
		gain.addView(details);

		return gain;
	}

	/**
	 * Builds a new-grade banner: a caption above a grade bar set to the grade that MoongaAPI
	 * returns for gradeName. The background bitmap is scaled to half by one eighth of the screen
	 * width, 540x135 for width 1080.
	 */
	public View gradeRewards(String gradeName) {
		Bitmap bitmap = AndroidResources.getBitMap(context.getResources(),
				R.drawable.bg_popup_reward);
		bitmap = AndroidResources.buildSpecialSizeBitmap(bitmap,
				Device.getScreenWidth() / 2, Device.getScreenWidth() / 8);
		Drawable drawable = new BitmapDrawable(bitmap);
		drawable.setAlpha(225);

		TextView textDetails = new TextView(context);
		textDetails
				.setTextColor(-2509214);
		textDetails.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		textDetails.setPadding(Device.getScreenWidth() / 36, 0, 0, 0);
		textDetails.setText("you gain new grade:");
		textDetails.setTextSize((Device.getScreenWidth() / 100)+5);

		// Shared by the bar and its wrapper: three sevenths by one tenth of the width, 462x108 for
		// width 1080.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				Device.getScreenWidth() * 3 / 7, Device.getScreenWidth() / 10);
		MoongaGradeBar gradeBar = new MoongaGradeBar(context);
		gradeBar.setLayoutParams(layoutParams);
		gradeBar.setGrade(MoongaAPI.getInstance().getGrade(gradeName));
		gradeBar.setPadding(Device.getScreenWidth() / 18, 0, 0, 0);
		RelativeLayout gradeBarLayout = new RelativeLayout(context);
		gradeBarLayout.setPadding(Device.getScreenWidth() / 18, 0, 0, 0);
		gradeBarLayout.setLayoutParams(layoutParams);
		gradeBarLayout.addView(gradeBar);

		LinearLayout grade = new LinearLayout(context);
		grade.setOrientation(LinearLayout.VERTICAL);
		grade.setLayoutParams(new ViewGroup.LayoutParams(
				Device.getScreenWidth() / 2, Device.getScreenWidth() / 8));
		grade.setGravity(Gravity.CENTER);
		grade.setBackgroundDrawable(drawable);
		grade.addView(textDetails);
		grade.addView(gradeBarLayout);
		return grade;
	}

	public View achivementRewards() {
		return null;
	}

	/**
	 * Builds the full-screen card reward: a header, a hint and a face-down card whose taps
	 * cardAnimation handles. The two header images stack in portrait and sit side by side in
	 * landscape.
	 */
	public View cardRewards(final String cardId) {
		LinearLayout cardLayout = null;

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				Device.getScreenWidth() / 2, Device.getScreenWidth() / 8);
		ImageView youWonIV = new ImageView(context);
		youWonIV.setLayoutParams(layoutParams);
		youWonIV.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
				context.getResources(), R.drawable.you_won));
		ImageView aCardIV = new ImageView(context);
		aCardIV.setLayoutParams(layoutParams);
		aCardIV.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
				context.getResources(), R.drawable.a_card));

		LinearLayout youWonACard = new LinearLayout(context);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// if Portrait
			youWonACard.setOrientation(LinearLayout.VERTICAL);
		} else {
			// if Landscape
			youWonACard.setOrientation(LinearLayout.HORIZONTAL);
		}
		youWonACard.setGravity(Gravity.CENTER);
		youWonACard.addView(youWonIV);
		youWonACard.addView(aCardIV);

		TextView touch = new TextView(context);
		touch.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity
				.getNormalFonts()));
		touch.setText("~ touch it to reveal ~");
		touch.setTextSize((Device.getScreenWidth() / 100)+12);
		touch.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView cardIV = new ImageView(context);
		// Half the screen width wide and 75/107 of it high, so width 1080 gives 540x757.
		cardIV.setLayoutParams(new ViewGroup.LayoutParams(Device
				.getScreenWidth() / 2, Device.getScreenWidth() * 75 / 107));
		cardIV.setBackgroundResource(R.drawable.small_unknown);
		cardIV.setClickable(true);

		cardAnimation(cardIV, cardId);

		cardLayout = new LinearLayout(context);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		cardLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		cardLayout.setGravity(Gravity.CENTER);
		cardLayout.setBackgroundDrawable(AndroidResources.getBitMapDrawable(
				context.getResources(), R.drawable.bg_cardwon));
		cardLayout.addView(youWonACard);
		cardLayout.addView(touch);
		cardLayout.addView(cardIV);

		return cardLayout;
	}

	/**
	 * cardId must be a decimal integer, or Integer.parseInt throws here before any listener is
	 * set. The listener keeps its own stopShake flag. Until the reveal finishes, each tap requests
	 * the large card image from MoongaAPI and restarts the endless shake; after that, a tap
	 * dismisses the shared popup.
	 */
	private void cardAnimation(final ImageView cardIV, final String cardId) {
		final Animation shake = AnimationUtils.loadAnimation(context,
				R.anim.shake);
		shake.setRepeatCount(Animation.INFINITE);
		final Card card = new Card(Integer.parseInt(cardId));
		cardIV.setOnClickListener(new View.OnClickListener() {
			private boolean stopShake = false;
			// File name of this card's large JPG image, passed along with every image request.
			private String imageFileName = CardManager
					.buildFileName(Integer.parseInt(cardId),
							Card.CardImageSize.LARGE, Card.CardImageExtension.JPG);
			private MoongaFunctionResult functionResult = new MoongaFunctionResult() {
				@Override
				public void functionSucceeded(MoongaStatus status) {
					// On success a 500 ms Rotate3D from 0 to 90 runs about the card's centre;
					// starting it replaces the shake on the view.
					Rotate3D rotation = new Rotate3D(0, 90,
							cardIV.getWidth() / 2, cardIV.getHeight() / 2, 0,
							false);
					rotation.setDuration(500);
					rotation.setFillAfter(true);
					rotation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The second half runs from 270 to 360 as the background switches to
							// the card's image; fillAfter keeps the final pose.
							Rotate3D rotation = new Rotate3D(270, 360,
									cardIV.getWidth() / 2,
									cardIV.getHeight() / 2, 0, false);
							rotation.setDuration(500);
							rotation.setFillAfter(true);
							cardIV.startAnimation(rotation);
							cardIV.setBackgroundDrawable(card
									.getCardImage(null));
							// From here on a tap closes the popup instead of sending another
							// request.
							stopShake = true;
						}
					});
					cardIV.startAnimation(rotation);
				}

				@Override
				public void functionFailed(MoongaStatus status) {
					// The failed request gives its file name in the status parameter
					// imageFileName; when that is present, the file's downloading mark in
					// CardManager is turned off.
					String imageFileName = (String) status
							.getParameter("imageFileName");
					if (imageFileName != null) {
						CardManager.setIsDownloadingImage(imageFileName, false);
					}
				}

			};

			@Override
			public void onClick(View v) {

				if (!stopShake) {
					MoongaAPI.getInstance().getCardImage(
							"retina", Card.CardImageSize.LARGE,
							Card.CardImageExtension.JPG,
							Integer.parseInt(cardId), functionResult,
							imageFileName);
					cardIV.startAnimation(shake);
					
				} else {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Each reward entry is a list of strings: the type at 0, the source or grade name at 1, and
	 * the amount or card id at 2. The card test comes first because card types also end in
	 * _GIVEN_FROM. A card ends the pass and leaves later entries for another call. Entries of
	 * other types are dropped, and an empty list shows the collected banners.
	 */
	public void show() {
		while (true) {
			if (MoongaAPI.getInstance().getRewards().size() > 0) {
				if (MoongaAPI.getInstance().getRewards().get(0).get(0)
						.endsWith("CARD_GIVEN_FROM")) {
					rewardsManager.showCardReward(cardRewards(MoongaAPI
							.getInstance().getRewards().get(0).get(2)));
					MoongaAPI.getInstance().getRewards().remove(0);
					break;
				} else if (MoongaAPI.getInstance().getRewards().get(0).get(0)
						.endsWith("_GIVEN_FROM")) {
					rewardsManager.addReward(gainRewards(MoongaAPI
							.getInstance().getRewards().get(0).get(0),
							MoongaAPI.getInstance().getRewards().get(0).get(2),
							MoongaAPI.getInstance().getRewards().get(0).get(1)));
				} else if (MoongaAPI.getInstance().getRewards().get(0).get(0)
						.equals("NEW_GRADE")) {
					rewardsManager
							.addReward(gradeRewards(MoongaAPI.getInstance()
									.getRewards().get(0).get(1)));
				}
				MoongaAPI.getInstance().getRewards().remove(0);
			} else {
				rewardsManager.showPointsReward();
				break;
			}
		}

	}

	// rewards manager
	class RewardsManager {
		/**
		 * Banners waiting for showPointsReward, in the order show() added them; playAnimation
		 * empties the list once the last one finishes.
		 */
		private List<View> rewardsList = new ArrayList<View>();
		/**
		 * Vertical, right-aligned container that every points popup reuses.
		 */
		private LinearLayout views = null;
		private View parent = null;

		RewardsManager(Context context, View parent) {
			// rewards views;
			views = new LinearLayout(context);
			views.setGravity(Gravity.RIGHT);
			views.setOrientation(LinearLayout.VERTICAL);
			this.parent = parent;
			// Sets the outer class's popupWindow, so the card and points popups share one window.
			popupWindow = new PopupWindow(context);
		}

		public void addReward(View rewardView) {
			rewardsList.add(rewardView);
		}

		public void showCardReward(View rewardView) {
			popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setContentView(rewardView);
			popupWindow.setAnimationStyle(R.style.window_right_horizontal_move);
			// The card is tapped to be revealed, even after points rewards made the popup
			// untouchable.
			popupWindow.setTouchable(true);
			popupWindow.update();
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}

		public void showPointsReward() {
			// Seven eighths of the screen width high and only as wide as the banners, anchored at
			// the right edge on a transparent background. Touch is turned off, so the popup
			// ignores taps while the banners play.
			popupWindow.setHeight(Device.getScreenWidth() * 7 / 8);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable cDrawable = new ColorDrawable(Color.TRANSPARENT);
			popupWindow.setBackgroundDrawable(cDrawable);
			popupWindow.setContentView(views);
			popupWindow.update();
			popupWindow.setTouchable(false);
			popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			playAnimation();
		}

		private void playAnimation() {
			// Each banner joins the container and plays pop_show 3 seconds after the one before
			// it, so three banners start at 0, 3000 and 6000 ms. Each banner is hidden when its
			// animation ends.
			for (int i = 0; i < rewardsList.size(); i++) {
				final int index = i;
				views.addView(rewardsList.get(i));
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.pop_show);
				anim.setStartOffset(i * 3 * 1000);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rewardsList.get(index).setVisibility(View.GONE);
						// The last reward has the largest offset and ends last, so the container
						// is cleared and the popup closed only when all rewards are done.
						if (index == rewardsList.size() - 1) {
							views.removeAllViews();
							rewardsList.clear();
							popupWindow.dismiss();
						}
					}
				});
				rewardsList.get(i).startAnimation(anim);
			}
		}
	}
}
