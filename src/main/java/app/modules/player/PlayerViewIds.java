/*
 * Names the player screen's view ids; retryButtonId holds tv_retry, and each other constant holds
 * the id its name echoes.
 */
package app.modules.player;

import com.szn.xmt.R;

public final class PlayerViewIds {

	public static final int videoPlayerId = R.id.videoPlayer;
	public static final int leftButtonId = R.id.leftButton;
	public static final int centerButtonId = R.id.centerButton;
	public static final int rightButtonId = R.id.rightButton;
	public static final int retryButtonId = R.id.tv_retry;

}
