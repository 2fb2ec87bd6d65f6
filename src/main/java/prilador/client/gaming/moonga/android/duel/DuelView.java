/*
 * Base class for duel screens that gives every DuelListener and RefreshCardImage callback an empty
 * default and adds a card zoom overlay. zoomCard builds either a single tappable card image or a
 * gallery for several cards. It animates that content from the tapped source rectangle to full
 * size and places it in zoomCardLayout. Tapping the zoomed content clears the overlay, resets
 * isZoomLayoutShow and calls the subclass's zoomClick. toEvolutionsArray builds the list a gallery
 * shows for a card and its evolutions.
 */
package prilador.client.gaming.moonga.android.duel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.gaming.moonga.android.AbstractView;
import prilador.client.gaming.moonga.android.ImageAdapter;
import prilador.client.gaming.moonga.android.MoongaGallery;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;
import prilador.client.gaming.moonga.android.api.result.MoongaResult;

public abstract class DuelView extends AbstractView implements DuelListener, RefreshCardImage {
	private static final String TAG = "DuelView";
	/**
	 * True while zoomCardLayout holds zoom content; zoomCard uses it to clear old content before
	 * adding new.
	 */
	protected boolean isZoomLayoutShow = false;
	/**
	 * Starts null and is not assigned in this class, so a subclass must set it before calling
	 * zoomCard.
	 */
	protected LinearLayout zoomCardLayout = null;

	public DuelView(AbstractView parent) {
		super(parent);
	}

	public abstract void zoomClick();

	/**
	 * x, y, w and h describe the source rectangle the zoom grows out of. An empty list does
	 * nothing; one card shows a plain image and more show the gallery opened at selection.
	 */
	public void zoomCard(Context context, float x, float y, float w, float h, int gravity, List<Card> cards, int selection) {
		if (cards.size() == 0) {
			return;
		}

		if (this.isZoomLayoutShow) {
			this.zoomCardLayout.removeAllViews();
		}
		View contentView = null;
		if (cards.size() > 1) {
			contentView = generateView(context, cards, selection);
		} else if (cards.size() == 1) {
			Card card = cards.get(0);
			if (card == null) {
				return;
			}
			contentView = generateView(context, card);
		}

		contentView.startAnimation(generateAnim(w, h, x, y, gravity));
		this.zoomCardLayout.setGravity(gravity);
		this.zoomCardLayout.addView(contentView);
		this.isZoomLayoutShow = true;

	}

	/**
	 * Scales from the source size to full card size and slides from the source point to the final
	 * place, both over 300 ms. The card is screen width * 107/150 wide and screen width tall: on a
	 * 480 px screen that is 342 by 480, so a 114 px wide source starts at X scale 114/342 ≈ 0.33.
	 */
	private Animation generateAnim(float w, float h, float x, float y, int gravity) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(w / (Device.getScreenWidth() * 107 / 150), 1.0f, h / Device.getScreenWidth(), 1.0f);
		scaleAnimation.setDuration(300);
		TranslateAnimation translateAnimation = null;
		// For right gravity the start X is moved left by the screen height minus the card width
		// before x is added; other gravities start at x directly.
		if (gravity == Gravity.RIGHT) {
			translateAnimation = new TranslateAnimation(-(Device.getScreenHeight() - (Device.getScreenWidth() * 107 / 150)) + x, 0.0f, y, 0.0f);
		} else {
			translateAnimation = new TranslateAnimation(x, 0.0f, y, 0.0f);
		}
		translateAnimation.setDuration(300);

		AnimationSet animationSet = new AnimationSet(Application.getAppContext(), null);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	private View generateView(Context context, Card card) {
		final DuelCardImage cardImage =new DuelCardImage(context);
		cardImage.setLayoutParams(new ViewGroup.LayoutParams(Device.getScreenWidth() * 107 / 150, Device.getScreenWidth()));

		// When a card image becomes available, the card is fetched again by id and this same
		// callback is passed on, so later updates also reach this view.
		RefreshCardImage refreshCardImage=new RefreshCardImage(){

			@Override
			public void refreshCardImageDisplay(Integer cardId) {
				cardImage.setBackgroundDrawable(CardManager.getCard(cardId).getCardImage(this));
				
			}
			
		};
		cardImage.setBackgroundDrawable(card.getCardImage(refreshCardImage));
		cardImage.setClickable(true);
		// Tapping the zoomed card closes the overlay while holding a lock on the layout, then
		// hands control to zoomClick.
		cardImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				synchronized (DuelView.this.zoomCardLayout) {
					DuelView.this.zoomCardLayout.removeAllViews();
					DuelView.this.isZoomLayoutShow = false;
					zoomClick();
				}
			}
		});
		return cardImage;
	}

	/**
	 * Gallery of cards on a black background, with a row of arrows laid on top that shows which
	 * directions still have cards.
	 */
	private View generateView(Context context, final List<Card> cards, int selection) {
		RelativeLayout contentView = new RelativeLayout(context);
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(Device.getScreenWidth() * 107 / 150, Device.getScreenWidth()));
		contentView.setBackgroundColor(Color.BLACK);

		MoongaGallery moongaGallery = new MoongaGallery(context);
		moongaGallery.setLayoutParams(new Gallery.LayoutParams(Device.getScreenWidth() * 107 / 150, Device.getScreenWidth()));
		moongaGallery.setSpacing(0);
		ImageAdapter imageAdapter = new ImageAdapter(context);
		imageAdapter.setCardArray(cards);
		moongaGallery.setAdapter(imageAdapter);
		moongaGallery.setSelection(selection);

		contentView.addView(moongaGallery);

		// Generate the left and right arrow
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The arrow row splits the card width into quarter, half and quarter, e.g. 85, 171 and 85
		// px for a 342 px card. Both arrows share this one params object.
		ViewGroup.LayoutParams leftLayoutParams = new ViewGroup.LayoutParams(Device.getScreenWidth() * 107 / 150 / 4, Device.getScreenWidth());
		final ImageView leftArrow = new ImageView(context);
		leftArrow.setLayoutParams(leftLayoutParams);
		leftArrow.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.fleches_left));

		final ImageView rightArrow = new ImageView(context);
		rightArrow.setLayoutParams(leftLayoutParams);
		rightArrow.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.fleches_right));
		// Both arrows start hidden and appear once the gallery reports a selected position.
		leftArrow.setVisibility(View.INVISIBLE);

		rightArrow.setVisibility(View.INVISIBLE);

		LinearLayout zoomLinearLayout = new LinearLayout(context);

		zoomLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(Device.getScreenWidth() * 107 / 150 / 2, Device.getScreenWidth()));

		linearLayout.addView(leftArrow);
		linearLayout.addView(zoomLinearLayout);
		linearLayout.addView(rightArrow);
		contentView.addView(linearLayout);

		// With 3 cards, position 0 shows only the right arrow, 1 shows both and 2 shows only the
		// left; a single card shows neither.
		moongaGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (cards.size() == 1) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				} else {
					if (position == 0) {
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					} else if (position + 1 < cards.size()) {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					} else {
						if (position + 1 == cards.size()) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
						}
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});

		moongaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A DelayAsyncTask with zero delay runs the close and zoomClick from its
				// postExcute rather than directly inside the click callback.
				final DelayAsyncTask delayAsyncTask = new DelayAsyncTask(0L) {
					protected void postExcute() {
						DuelView.this.zoomCardLayout.removeAllViews();
						DuelView.this.isZoomLayoutShow = false;
						DuelView.this.zoomClick();
					}
				};
				delayAsyncTask.execute();

			}
		});
		return contentView;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public void leftGame() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void duelRounding() {

	}

	@Override
	public void duelEnded() {

	}

	@Override
	public void mustPlay() {

	}

	@Override
	public void opponentHasPlayed() {

	}

	@Override
	public void playAnimation(MoongaResult result) {

	}

	@Override
	public void engineGameUpdate() {

	}

	@Override
	public void stopGame() {

	}

	@Override
	public void refreshDisplay() {

	}
	@Override
	public void waitOpponent() {

	}
	public void refreshPlayerTime(){
		
	}

	@Override
	public void refreshCardImageDisplay(Integer cardId) {
	
	}

	/**
	 * Returns the card followed by one entry per comma-separated id in its evolutions string, each
	 * looked up through CardManager. An empty string gives a one-item list, and an entry that is
	 * not an integer adds null in its place.
	 */
	public List<Card> toEvolutionsArray(Card card) {
		List<Card> cardLinkedList = new ArrayList<Card>();
		cardLinkedList.add(card);
		if (!card.getEvolutions().equals("")) {
			String[] strings = card.getEvolutions().split(",");
			for (int i = 0; i < strings.length; i++) {
				Card evoCard = null;
				try {
					evoCard = CardManager.getCard(Integer.parseInt(strings[i]));
				} catch (NumberFormatException ne) {
					//do Nothing
				}
				cardLinkedList.add(evoCard);
			}
		}

		return cardLinkedList;
	}
}
