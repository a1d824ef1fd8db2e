/*
 * Intro screen whose text is scraped from a remote page and cached in the activity's preferences
 * with a save time. refreshIntro shows the cached text, or defaultText when none is stored, if the
 * cache is fresh or empty. When the cache is older than 20 minutes it calls loadIntro through an
 * Rx chain bound to the activity lifecycle. A successful load stores a new timestamp, so the
 * follow-up refreshIntro call shows the text without fetching again.
 */
package com.cyrovia.md5;

import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.HttpUtils;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;

import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * 简介
 */
public class IntroActivity extends ToolbarActivity implements View.OnClickListener {

	public TextView introText;
	public String defaultText=StringDecoder.decode(new byte[]{}, new byte[]{});

	/**
	 * The parameter is not read; the page is always fetched from AppConstants.valueText. Only the
	 * first matched element's text longer than 20 characters is saved, along with the current
	 * time. Any other outcome, including an exception, returns an empty string.
	 */
	private String loadIntro(String s) throws Exception {
		try {
			String str=HttpUtils.fetchString(AppConstants.valueText,true);
			ArrayList<Element> ff= Jsoup.parse(str).select(StringDecoder.decode(new byte[]{}, new byte[]{}));
			if (ff!=null && ff.size()>0){
				String text=ff.get(0).text().trim();
				if (!TextUtils.isEmpty(text) && text.length()>20){
					getPreferences(0).edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}),text).putLong(StringDecoder.decode(new byte[]{}, new byte[]{}),System.currentTimeMillis()).commit();
					return text;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public final void refreshIntro() {
		// Defaults to 0 when nothing is stored, so the first visit always counts as stale and
		// fetches.
		long chuantime=getPreferences(0).getLong(StringDecoder.decode(new byte[]{}, new byte[]{}),0);
		String cacheText=getPreferences(0).getString(StringDecoder.decode(new byte[]{}, new byte[]{}),"");
		// Example: saved 10 minutes ago (600000 ms) shows the cache; saved 30 minutes ago with
		// text keeps the current display and only fetches.
		if (System.currentTimeMillis()-chuantime<=1200000 || TextUtils.isEmpty(cacheText)){
			if (TextUtils.isEmpty(cacheText)){
				cacheText=defaultText;
			}
			if (Build.VERSION.SDK_INT >= 24) {
				introText.setText(Html.fromHtml(cacheText, Html.FROM_HTML_MODE_COMPACT));
			} else {
				introText.setText(Html.fromHtml(cacheText));
			}
		}
		if (System.currentTimeMillis()-chuantime>1200000){//20分钟更新一次
			Observable.just(AppConstants.valueText).map(s -> loadIntro(s)).compose(RxLifecycleUtils.lifecycleTransformer(IntroActivity.this)).subscribe(new BaseObserver<String>(null) {
				@Override
				public void onSuccess(String s) {
					if (!TextUtils.isEmpty(s)){
						refreshIntro();
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_intro);
		// Must be assigned before refreshIntro, which writes into it.
		introText = findViewById(R.id.introTv);
		setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
			refreshIntro();
	}


	@Override
	public void onClick(View view) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so that Umeng can track this page's sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
