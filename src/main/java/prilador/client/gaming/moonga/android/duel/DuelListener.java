/*
 * Callbacks a duel sends to its screen: turn changes, the end or leaving of a game, display and
 * timer refreshes, and result animations.
 */
package prilador.client.gaming.moonga.android.duel;

import prilador.client.gaming.moonga.android.api.result.MoongaResult;

public interface DuelListener {
	public void duelEnded();

	public void opponentHasPlayed();

	public void waitOpponent();

	public void mustPlay();

	public void leftGame();

	public void stopGame();

	public void refreshDisplay();

	public void refreshPlayerTime();

	public void duelRounding();

	public void engineGameUpdate();

	public void playAnimation(MoongaResult result);
}
