/*
 * Receives the reward-video load results requested by AdManager.loadRewardVideo. Only onError
 * acts, logging the code and message under TAG; the load and cache callbacks leave the ad unused.
 */
package app.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.StringDecoder;

public class RewardVideoLoader implements TTAdNative.RewardVideoAdListener {
	public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
	@Override
	public void onError(int i, String s) {
		Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + i + StringDecoder.decode(new byte[]{}, new byte[]{}) + s + StringDecoder.decode(new byte[]{}, new byte[]{}));
	}

	@Override
	public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
	}

	@Override
	public void onRewardVideoCached() {

	}
}
