/*
 * Implements every reward-video interaction callback with an empty body, so an instance ignores
 * show, click, close, completion, error, reward and skip events; a subclass can override only the
 * ones it needs.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardAdListener implements TTRewardVideoAd.RewardAdInteractionListener{
	@Override
	public void onAdShow() {
	}
	@Override
	public void onAdVideoBarClick() {
	}
	
	@Override
	public void onAdClose() {
	}

	@Override
	public void onVideoComplete() {
	}
	@Override
	public void onVideoError() {
	}

	@Override
	public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

	}


	@Override
	public void onSkippedVideo() {
	}
}
