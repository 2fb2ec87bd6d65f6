/*
 * Callback that PlayingDeck invokes with each card id to refresh its image.
 */
package prilador.client.gaming.moonga.android.api.player;

public interface RefreshCardImage {
	public void refreshCardImageDisplay(final Integer cardId);

}
