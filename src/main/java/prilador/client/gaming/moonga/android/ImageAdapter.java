/*
 * Feeds images to a Gallery from one of three sources, in order of priority: resource names if
 * set, else cards if set, else the drawables added so far. getCount and getView check the sources
 * in the same order, so they agree on which list is indexed. The adapter keeps the last view it
 * produced and that view's position. Card images can arrive later through refreshCardImageDisplay,
 * which redraws the kept view when the refreshed card is the one at the kept position.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;

public class ImageAdapter extends BaseAdapter implements RefreshCardImage{
	
	@SuppressWarnings("unused")
	private static final String TAG = "ImageAdapter";
	
	private Context context = null;
	
	/**
	 * Grows with each setImage call; it is never replaced, only emptied by delete.
	 */
	private List<Drawable> imageList = new ArrayList<Drawable>();
	private List<String> stringImageList = null;
	private List<Card> cardList = null;
	private ImageView currentImageView = null;
	
	private int currentPosition = 0;
	
	
	public ImageAdapter(Context context) {
		this.context = context;
	}
	
	public void setCardArray(List<Card> cardArray) {
		this.cardList = cardArray;
	}

	/**
	 * Appends to the existing drawables instead of replacing them, and returns the live list.
	 */
	public List<Drawable> setImage(Drawable[] imageArray) {
		for (int i = 0; i < imageArray.length; i++) {
			this.imageList.add(imageArray[i]);
		}
		return imageList;
	}

	public void setStringImageList(List<String> stringImageList) {
		this.stringImageList = stringImageList;
	}

	@Override
	public int getCount() {
		// For example, with no name list and no card list, the count is the number of drawables
		// added so far.
		return (this.stringImageList != null) ? this.stringImageList.size() : (this.cardList == null) ? this.imageList.size() : this.cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View imageView = null;
		
		// A request for the kept position reuses the kept view as it is and skips loading the
		// image.
		if (position == this.currentPosition && this.currentImageView != null) {
			imageView = this.currentImageView;
		} else {
			
			// The position and the view are recorded before loading, so refreshCardImageDisplay
			// can find the view for a card whose image arrives later.
			this.currentPosition = position;
			
			if (convertView == null) {
				imageView = this.currentImageView = new ImageView(this.context);
			} else {
				imageView = this.currentImageView = (ImageView)convertView;
			}
			//set the image from whichever source is present
			if (this.stringImageList != null) {
				((ImageView) imageView).setImageDrawable(AndroidResources.getBitMap(this.context.getResources(), this.stringImageList.get(position)));
			} else if (this.cardList == null) {
				((ImageView) imageView).setImageDrawable(imageList.get(position));
			} else {
				((ImageView) imageView).setImageDrawable(cardList.get(position).getCardImage(this));
			}
			
			//set card picture display size
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			
			((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_XY);
			
		}
		return imageView;
	}
	
	/**
	 * The card list passed to setCardArray is cleared in place, so the caller's list empties too;
	 * the name list is left as it is.
	 */
	public void delete() {
		if (this.cardList != null) {
			this.cardList.clear();
		}
		this.imageList.clear();
	}

	@Override
	public void refreshCardImageDisplay(Integer cardId) {
		if (this.cardList != null) {
			// Guards against a kept position beyond the end of the current card list, and against
			// a null card entry.
			if (currentPosition < cardList.size() && cardList.get(currentPosition) != null) {
				if (this.cardList.get(this.currentPosition).getId().intValue() == cardId.intValue()) {
					if (this.currentImageView != null) {
						this.currentImageView.setImageDrawable(this.cardList.get(this.currentPosition).getCardImage(this));
					}
				}
			}
		}
		
	}

	public void setCurrentPosition(int i) {
		this.currentPosition = i;
	}
}
