/*
 * Keeps a process-wide cache of Card objects keyed by id and loads their images. getCard fills the
 * cache from a PlistTable, which openPlistTable must create first. getImage reads an image file
 * from app-private storage; if the file is missing, it starts a download through MoongaAPI and
 * returns a shared placeholder. functionResult later records the outcome and calls the
 * RefreshCardImage registered for that file name. Three static maps keyed by file name, each
 * guarded by its own monitor, track which files exist, which are being fetched and whom to notify.
 */
package prilador.client.gaming.moonga.android.api.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card.CardImageExtension;
import prilador.client.gaming.moonga.android.api.player.Card.CardImageSize;
import prilador.client.gaming.moonga.android.api.player.plist.PlistParser;
import prilador.client.gaming.moonga.android.api.player.plist.PlistTable;

public class CardManager extends HashMap<Integer, Card> {

	private static final long serialVersionUID = 1L;

	private final static String TAG = "CardManager";

	/**
	 * Single shared instance; the private constructor leaves getInstance and the static methods as
	 * the way in.
	 */
	private final static CardManager INSTANCE = new CardManager();

	/**
	 * One callback per file name; a later registration for the same name replaces the earlier one.
	 */
	private static Map<String, RefreshCardImage> refreshCardImageMethods = new HashMap<String, RefreshCardImage>();
	private static Map<String, Boolean> hasDownloadedImage = new HashMap<String, Boolean>();
	/**
	 * Holds only true entries, since setIsDownloadingImage removes a name set to false; its size
	 * is the number of downloads in flight.
	 */
	private static Map<String, Boolean> isDownloadingImage = new HashMap<String, Boolean>();
	private static Drawable unknownImage = null;
	private static Drawable smallUknownImage = null;

	private static PlistTable plistTable = null;

	// Callback from MoongaAPI after loading card image

	private static MoongaFunctionResult functionResult = new MoongaFunctionResult() {
		// The file is marked present and no longer in flight before the callback runs, so a
		// refresh that calls getImage again reads the file instead of starting another download.
		@Override
		public void functionSucceeded(MoongaStatus status) {
			String imageFileName = (String) status.getParameter("imageFileName");
			setHasDownloadedImage(imageFileName, true);
			setIsDownloadingImage(imageFileName, false);

			if (CardManager.getRefreshCardImage(imageFileName) != null) {
				CardManager.getRefreshCardImage(imageFileName).refreshCardImageDisplay(
						(Integer) status.getParameter("cardId"));
				CardManager.removeRefreshCardImage(imageFileName);
			}
		}

		@Override
		public void functionFailed(MoongaStatus status) {

			String imageFileName = (String) status.getParameter("imageFileName");

			// Failure only clears the in-flight mark, so the next getImage for that file may
			// request it again; any registered callback stays until a new request replaces it.
			if (imageFileName != null) {
				setIsDownloadingImage(imageFileName, false);
			}
		}
	};

	/**
	 * Joins size, player language and id, so cardId 42 with SMALL and JPG gives
	 * "small_<language>_42.jpg" and each language keeps its own files.
	 */
	public static String buildFileName(Integer cardId, CardImageSize size, CardImageExtension extension) {

		StringBuilder imageFileName = new StringBuilder(104);
		imageFileName.append(size.size).append('_');
		imageFileName.append(PlayBox.getInstance().getPlayer().getLanguage()).append('_');
		imageFileName.append(cardId).append(extension.extension);

		return new String(imageFileName);
	}

	public static void setHasDownloadedImage(String imageFileName, boolean value) {
		synchronized (CardManager.hasDownloadedImage) {
			CardManager.hasDownloadedImage.put(imageFileName, value);
		}
	}

	/**
	 * The first query per name checks the disk and caches the answer; later queries trust the
	 * cache until setHasDownloadedImage or deleteImageFiles changes it.
	 */
	public static boolean hasDownloadedImage(String imageFileName) {
		synchronized (CardManager.hasDownloadedImage) {
			boolean result = false;

			if (!hasDownloadedImage.containsKey(imageFileName)) {
				ContextWrapper contextWrapper = new ContextWrapper(Application.getAppContext());
				File imageFile = contextWrapper.getFileStreamPath(imageFileName);

				// This call re-enters the monitor already held, which Java monitors allow, so it
				// does not block.
				setHasDownloadedImage(imageFileName, imageFile.exists());
				result = imageFile.exists();
			} else
				result = hasDownloadedImage.get(imageFileName);

			return result;
		}
	}

	public static void setIsDownloadingImage(String image, boolean value) {
		synchronized (CardManager.isDownloadingImage) {
			// Because of the put-then-remove, a false value is never stored, and absence reads as
			// false in isDownloadingImage.
			isDownloadingImage.put(image, value);

			if (!value)
				isDownloadingImage.remove(image);
		}
	}

	private static Map<String, Boolean> getIsDownloadingImage() {
		synchronized (CardManager.isDownloadingImage) {
			return isDownloadingImage;
		}
	}

	private static boolean isDownloadingImage(String image) {
		synchronized (CardManager.isDownloadingImage) {
			boolean result = false;

			if (isDownloadingImage.containsKey(image))
				result = isDownloadingImage.get(image);

			return result;
		}
	}

	private static void setRefreshCardImage(String imageFileName, RefreshCardImage method) {
		synchronized (CardManager.refreshCardImageMethods) {
			CardManager.refreshCardImageMethods.put(imageFileName, method);
		}
	}

	public static RefreshCardImage getRefreshCardImage(String imageFileName) {
		synchronized (CardManager.refreshCardImageMethods) {
			RefreshCardImage result = null;

			if (CardManager.refreshCardImageMethods.containsKey(imageFileName))
				result = CardManager.refreshCardImageMethods.get(imageFileName);

			return result;
		}
	}

	public static void removeRefreshCardImage(String imageFileName) {
		synchronized (CardManager.refreshCardImageMethods) {
			if (CardManager.refreshCardImageMethods.containsKey(imageFileName))
				CardManager.refreshCardImageMethods.remove(imageFileName);
		}
	}

	private CardManager() {
		super();

		// Preloading the empty card means getCard never needs the plist table for it.
		put(Card.EMPTY_CARD, new Card(Card.EMPTY_CARD));
	}

	public static void openPlistTable(Context context) {
		plistTable = new PlistTable(context);
	}

	/**
	 * plistTable starts null, so openPlistTable must have run before the first lookup of an
	 * uncached id.
	 */
	public static Card getCard(Integer cardId) {
		if (!INSTANCE.containsKey(cardId))
			INSTANCE.put(cardId, plistTable.getCard(cardId));

		return INSTANCE.get(cardId);
	}

	public static CardManager getInstance() {
		return INSTANCE;
	}

	public static Drawable getImage(CardImageSize size, CardImageExtension extension, Integer cardId,
			RefreshCardImage refreshCardImage) {
		Drawable result = null;

		// The empty card gets a placeholder at once, with no disk or network access.
		if (cardId == Card.EMPTY_CARD) {
			result = (size == CardImageSize.LARGE) ? getUnknownImage() : getSmallUnknownImage();
		} else {
			ContextWrapper contextWrapper = new ContextWrapper(Application.getAppContext());

			String imageFileName = buildFileName(cardId, size, extension);
			File imageFile = contextWrapper.getFileStreamPath(imageFileName);
			if (!imageFile.exists()) {
				// A download starts only when fewer than 128 are in flight, the file is not
				// recorded as downloaded and no request for it is pending; otherwise only the
				// placeholder is returned.
				if (getIsDownloadingImage().size() < 128 && !hasDownloadedImage(imageFileName)
						&& !isDownloadingImage(imageFileName)) {
					// The callback is registered before the request, so functionSucceeded can find
					// it by file name.
					setRefreshCardImage(imageFileName, refreshCardImage);

					MoongaAPI.getInstance().getCardImage("retina", size, extension, cardId, functionResult, imageFileName);
					setIsDownloadingImage(imageFileName, true);
				}
				result = (size == CardImageSize.LARGE) ? getUnknownImage() : getSmallUnknownImage();
			} else {
				setHasDownloadedImage(imageFileName, true);

				try {
					FileInputStream fileImageStream = null;
					fileImageStream = contextWrapper.openFileInput(imageFileName);

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving
					// bitmap memory; the purgeable flags let older Android versions reclaim pixel
					// data.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;

					result = new BitmapDrawable(BitmapFactory.decodeStream(fileImageStream, null, opt));
					fileImageStream.close();

				} catch (IOException e) {
					Log.e(TAG, "Exception during card image closing", e);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "Out of memory for card image drawable creation: " + imageFileName, e);
					result = getUnknownImage();
				} catch (Exception e) {
					Log.e(TAG, "Exception during card image drawable creation: " + imageFileName, e);
					result = getUnknownImage();
				}
			}
		}

		return result;
	}

	/**
	 * Loaded once and reused, because Card decides what to cache by checking whether a result is
	 * this same object.
	 */
	public static Drawable getUnknownImage() {
		if (unknownImage == null)
			unknownImage = AndroidResources.getBitMap(Application.getAppContext().getResources(), "unknown");

		return unknownImage;
	}

	public static Drawable getSmallUnknownImage() {
		if (smallUknownImage == null)
			smallUknownImage = AndroidResources.getBitMapDrawable(Application.getAppContext().getResources(), R.drawable.small_unknown);

		return smallUknownImage;
	}

	public static void deleteLargeImageFile(String cardId) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id, unlike
		// Card.toIntegerId, which returns EMPTY_CARD.
		String fileName = CardManager.buildFileName(Integer.parseInt(cardId), CardImageSize.LARGE, CardImageExtension.JPG);
		deleteImageFiles(fileName);
	}

	public static void deleteSmallImageFile(String cardId) {
		String fileName = CardManager.buildFileName(Integer.parseInt(cardId), CardImageSize.SMALL, CardImageExtension.JPG);
		deleteImageFiles(fileName);
	}

	/**
	 * The file is taken from where getImage reads it, and marked as not downloaded, so the next
	 * getImage downloads it again.
	 */
	private static void deleteImageFiles(String fileName) {
		File imageFile = new ContextWrapper(Application.getAppContext()).getFileStreamPath(fileName);

		if (imageFile.exists()) {
			imageFile.delete();
		}
		setHasDownloadedImage(fileName, false);
	}

	/**
	 * Fills the table between open and close; openPlistTable must have run first.
	 */
	public void parsePlist(Context context, String plist) {
		PlistParser plistParser = new PlistParser();
		plistTable.open();
		plistParser.parse(plistTable, plist);
		plistTable.close();
	}
}
