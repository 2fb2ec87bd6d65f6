/*
 * Supplies grid cells that show each card's small image, and keeps a map from list position to the
 * ImageView showing a card whose small image is not yet downloaded. getView records such cells,
 * and drops stale entries when a view is recycled for another position. refreshCardImageDisplay
 * later walks that map to redraw those cells, and forgets an entry once its card reports the
 * download done. Both methods lock the map, so a refresh cannot run while a cell is being rebound,
 * and getCount reports zero until setCardArray supplies cards.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import prilador.client.android.util.Device;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;

public class SmallImageAdapter extends CardsAdapter implements RefreshCardImage{
	private static final String TAG = "SmallImageAdapter";
	private Context context = null;
	private List<Card> cardList = null;
	/**
	 * Position-to-view map for cells whose card image is still pending; being a ConcurrentHashMap,
	 * entries can be removed while its key set is iterated.
	 */
	private Map<Integer, ImageView> imageViewStack = new ConcurrentHashMap<Integer, ImageView>();
	
	public SmallImageAdapter(Context context){
		this.context = context;
	}

	/**
	 * Copies the array into a new list, replacing any earlier cards; a null array throws on its
	 * length.
	 */
	public void setCardArray(Card[] cardArray){
		cardList = new ArrayList<Card>();
		for (int i = 0; i < cardArray.length; i++){
			cardList.add(cardArray[i]);
		}
	}
	public int getCount() {
		return (cardList == null) ? 0 : cardList.size();
	}

	public Object getItem(int position) {
		return cardList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		synchronized (imageViewStack){
			if (convertView == null) {
				imageView = new MoongaCardImage(context);
			} else{
				imageView = (ImageView) convertView;
			}
			
			// update stack list
			for (Integer key : imageViewStack.keySet()){
				// A recycled view may still be recorded under the position it showed before;
				// dropping that entry stops a later refresh from painting the old card into a cell
				// that now shows this position.
				if (imageViewStack.get(key) == imageView && key.intValue() != position){
					imageViewStack.remove(key);;
				}
			}
			// Only cards whose small image is not downloaded are recorded, and an existing entry
			// for this position is kept.
			if (imageViewStack.get(position) == null && cardList.get(position).isSmallCardImageDownloaded() == false){
				imageViewStack.put(position, imageView);
			}
			// Width is a quarter of the screen width minus 40, and height scales that same reduced
			// width by 150/428; for a 1080-pixel screen, 1040/4 gives 260 and 1040*150/428 gives
			// 364 after integer division.
			imageView.setLayoutParams(new AbsListView.LayoutParams(((Device.getScreenWidth())-40)/4, (((Device.getScreenWidth())-40) * 150 /428)));
			((MoongaCardImage)imageView).setNumber(cardList.get(position).getNumber());
			// The adapter is passed to the card as its RefreshCardImage callback.
			imageView.setImageDrawable(cardList.get(position).getSmallCardImage(this, false));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setClickable(false);
		}
		return imageView;
	}
	
	/**
	 * Empties the list but leaves it non-null, so getCount becomes zero; the view map is not
	 * cleared.
	 */
	public void delete(){
		if (cardList != null){
			cardList.clear();
		} 
	}
	
	/**
	 * Redraws every recorded cell from its current card, then removes only entries whose card has
	 * the given id and now reports its small image downloaded. Keys at or past the list size, as
	 * after delete, are skipped.
	 */
	@Override
	public void refreshCardImageDisplay(Integer id) {
		synchronized (imageViewStack){
			for (Integer key : imageViewStack.keySet()){
				if (imageViewStack.get(key) != null){
					if (cardList != null){
						if (key.intValue() < cardList.size()){
							if (cardList.get(key) != null){
								boolean remove = false;
								if (cardList.get(key.intValue()).getId() == id.intValue()){
									if (cardList.get(key).isSmallCardImageDownloaded()){
										remove = true;
									}
								}
								// The drawable is set before the removal, so the finished image
								// still reaches the cell.
								imageViewStack.get(key).setImageDrawable(cardList.get(key).getSmallCardImage(this, false));
								if (remove){
									imageViewStack.remove(key);
								}
							}
						}
					}
				}
			}
		}
	}

}
