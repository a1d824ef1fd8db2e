/*
 * Builds a Bundle holding a title, a URL list and, for live streams, an isLive flag, then starts
 * this app's own player activity through an implicit action. Every entry point ends in
 * launchPlayer.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayerLauncher {

	/**
	 * 调用播放器
	 */
	public static void launchPlayer(Context context, Bundle extras) {
		Intent intent = new Intent("com.cyrovia.media.play.action");
		// Setting the package limits resolution to activities of this app, so another app that
		// declares the same action cannot receive these extras.
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		// NEW_TASK is needed because the context may be an application or service context, which
		// cannot start an activity without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 播放单个URL
	 */
	public static void playUrl(Context context, String title, String url) {
		// Wraps the single URL in a one-element list, so the receiver always reads the same "urls"
		// key whether one URL or many were given.
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(url);
		playUrlList(context, title, urlList);
	}

	/**
	 * 播放多个URL
	 */
	public static void playUrlList(Context context, String title, ArrayList<String> urlList) {
		Bundle extras = new Bundle();
		extras.putString("title", title);
		extras.putStringArrayList("urls", urlList);
		launchPlayer(context, extras);
	}

	/**
	 * 播放直播URL
	 */
	public static void playLiveUrls(Context context, String title, ArrayList<String> urlList) {
		Bundle extras = new Bundle();
		extras.putBoolean("isLive", true);
		extras.putString("title", title);
		extras.putStringArrayList("urls", urlList);
		launchPlayer(context, extras);
	}

}
