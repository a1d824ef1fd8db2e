/*
 * Shows a half-screen dialog that opens a video page in an embedded web view and collects
 * candidate video stream addresses, then hands them on once. onCreateView builds the web view,
 * then the listeners, then initData, which loads the page and starts a timeout. Resource requests
 * reach handleRequest through ParseWebViewClient, and page HTML passed to the showSource bridge
 * goes to parseSource. Both fill the shared videoUrls and backupUrls lists. notifyParseResult
 * dismisses the dialog and posts the lists on EventBus; it runs on a strict sniff hit or when the
 * timeout fires.
 */
package com.cyrovia.md5.fragment;

import app.StringDecoder;
import app.video.parse.ParseDialogHelper;
import app.cache.result.LabeledList;
import app.util2.AppSignature;
import app.util2.CommonUtils;
import app.util2.LoadingDialog;
import app.util2.ScreenUtil;
import app.util2.UrlUtils;
import app.source.model.WebRequestUtils;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handleRequest runs on the WebView's request thread and parseSource on the JavaScript bridge
 * thread, while the timeout callback runs on the main thread, so all three paths touch the two URL
 * lists.
 */
public class ParseVideoFragment extends DialogFragment {

	public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

	public AgentWeb agentWeb;

	// 当前的view
	public View rootView;

	/**
	 * Only the most recent timeout subscription is kept here; disposing it in onDestroy or
	 * showParseList stops the pending notifyParseResult.
	 */
	public Disposable disposable;

	/**
	 * This is the bare page address; onParseItemClick appends it to a chosen parse prefix, so it
	 * must not include that prefix.
	 */
	public String pageUrl; // 当前视频的页面地址
	public String pageTitle;
	public CheckBox sniffCheckBox;
	public WebView webView;

	// 嗅探到的视频地址
	public ArrayList<String> videoUrls = new ArrayList<>();
	/**
	 * Looser matches land here and are used only when videoUrls is still empty at notify time.
	 */
	public ArrayList<String> backupUrls = new ArrayList<>(); // 备用url

	/**
	 * The title is stored only when it is non-null and non-empty, so the argument key is absent
	 * otherwise.
	 */
	public static ParseVideoFragment newInstance(String url, @Nullable String title) {
		Bundle args = new Bundle();
		args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
		if (!TextUtils.isEmpty(title)) {
			args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
		}
		ParseVideoFragment fragment = new ParseVideoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void onCloseClick(View view) {
		dismiss();
	}

	/**
	 * Registered on the web view in initWebView; showSource forwards the HTML string to
	 * parseSource.
	 */
	public final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			handleShowSource(ParseVideoFragment.this, html);
		}

	}

	/**
	 * An entry with the extra key needs a second request: the entry URL is concatenated with
	 * pageUrl, so prefix A and page B load AB, with headers that carry url2. The timeout is then
	 * restarted. Any other entry goes to ParseDialogHelper with pageUrl and its URL, and this
	 * dialog closes.
	 */
	private void onParseItemClick(RecyclerView recyclerView, BaseQuickAdapter adapter, BaseQuickAdapter adapter1,
			View view1, int i) {

		recyclerView.setVisibility(View.INVISIBLE);
		JSONObject data = (JSONObject) adapter.getItem(i);
		String url = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));

		if (data.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {// 代表需要请求二次

			String url2 = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
			Map<String, String> headers = new HashMap<>();
			headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
			headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), url2);
			headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}),
					StringDecoder.decode(new byte[]{}, new byte[]{}));
			headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
			loadUrlWithHeaders(url + pageUrl, headers);
			startTimeout();
		} else {
			new ParseDialogHelper().showDialogFor(pageUrl, url, getActivity().getSupportFragmentManager());
			dismiss();
		}
	}

	/**
	 * The order matters: initWebView creates rootView and sniffCheckBox, which initListener and
	 * initData dereference.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches do not close the dialog, so sniffing continues until a result, the
		// timeout or the close button.
		getDialog().setCanceledOnTouchOutside(false);

		initWebView(inflater, container);
		initListener();
		initData();
		return rootView;
	}

	/**
	 * 记录网页标题
	 */
	public static String setPageTitle(ParseVideoFragment fragment, String title) {
		fragment.pageTitle = title;
		return title;
	}

	/**
	 *
	 * @param html
	 *            网页源码
	 */
	public static void handleShowSource(ParseVideoFragment fragment, String html) {
		fragment.parseSource(html);
	}

	/**
	 * handle web request, sniff video url.
	 */
	public static void handleInterceptRequest(ParseVideoFragment fragment, WebResourceRequest request) {
		fragment.handleRequest(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
		// Disposing the timer keeps notifyParseResult from firing after the fragment is gone.
		if (disposable != null) {
			disposable.dispose();
		}
		if (agentWeb != null) {
			agentWeb.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Point point = ScreenUtil.getRealScreenSize(APP.context);
		// The width is the full real screen width and the height is half the height; for example,
		// 1080x2340 becomes 1080x1170. This runs on every resume.
		getDialog().getWindow().setLayout(point.x, point.y / 2); // 重新初始化dialog的大小
	}


	/**
	 * Pages that fail UrlUtils.isUrlPattern get 35 seconds, others 16. When the timer fires on the
	 * main thread, whatever has been collected so far is posted.
	 */
	public final void startTimeout() {
		int delaySec;
		if (!UrlUtils.isUrlPattern(pageUrl)) {
			delaySec = 35;
		} else {
			delaySec = 16;
		}

		io.reactivex.Observable.timer(delaySec, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe((disposable) -> setDisposable(disposable))
				.subscribe((result) -> onParseNext(result), (err) -> err.printStackTrace());
	}

	private void onParseNext(Object result) throws Exception{
		notifyParseResult();
	}

	private void setDisposable(Disposable disposable) throws Exception{
		this.disposable = disposable;
	}


	public final void loadUrl2(String url) {
		loadUrlWithHeaders(url, null);
	}

	/**
	 * LayoutParams(-1, -1) means MATCH_PARENT in both directions. The chrome client records each
	 * received title through setPageTitle.
	 */
	public final void initWebView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_parse_video_agent, container, false);
		LinearLayout container2 = rootView.findViewById(R.id.webLl);
		agentWeb = AgentWeb
				.with(this)//传入Activity or Fragment
				.setAgentWebParent(container2, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
				.closeIndicator()
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						setPageTitle(ParseVideoFragment.this, title);
					}
				})
				.setWebViewClient(new ParseWebViewClient())
				.createAgentWeb()
				.ready()
				.go(pageUrl);
		webView = agentWeb.getWebCreator().getWebView();
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));
		sniffCheckBox = rootView.findViewById(R.id.checkbox);
	}

	public final void initListener() {
		rootView.findViewById(R.id.switchLl).setOnClickListener(view -> {
			showParseList();
		});
		rootView.findViewById(R.id.closeIv).setOnClickListener(view -> {
			onCloseClick(view);
		});
		// The choice is persisted, so initData restores it the next time; it defaults to checked.
		sniffCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) ->
				SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), isChecked));
	}

	/**
	 * Two argument forms are handled. With a base URL, it loads base plus pageUrl. Otherwise
	 * pageUrl is the text after the first separator. If the separator is missing, indexOf gives
	 * -1, the +1 makes it 0, and pageUrl is the whole URL.
	 */
	public final void initData() {
		boolean isSniff = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.TRUE);
		sniffCheckBox.setChecked(isSniff);
		String baseUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
		if (!TextUtils.isEmpty(baseUrl)) {
			pageUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
			loadUrl2(baseUrl + pageUrl);
		} else {
			String url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
			pageUrl = url.substring(url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
			loadUrl2(url);
		}

		// The parse-list switch is hidden when pageUrl is not URL-shaped.
		if (!UrlUtils.isUrlPattern(pageUrl)) {
			rootView.findViewById(R.id.switchLl).setVisibility(View.GONE);
		}
		startTimeout();
	}


	/**
	 * A null header map selects the plain load without extra headers.
	 */
	public final void loadUrlWithHeaders(String url, Map<String, String> headers) {
		if (headers != null) {
			agentWeb.getUrlLoader().loadUrl(url, headers);
		} else {
			agentWeb.getUrlLoader().loadUrl(url);
		}
	}

	/**
	 * This can run more than once, once per new strict hit plus the timer, and each run dismisses
	 * the dialog and posts again.
	 */
	public final void notifyParseResult() {
		AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + videoUrls);
		dismiss();

		//如果没有解析到新的url，使用备用的url().
		if (videoUrls.size() == 0 && backupUrls.size() > 0) {
			videoUrls.addAll(backupUrls);
		}
		org.greenrobot.eventbus.EventBus.getDefault().post(new LabeledList(videoUrls, pageTitle));
	}


	/**
	 * parse web source.
	 * @param html 网页源码
	 */
	public final void parseSource(String html) {
		// It returns early once anything has been collected, so sniffed requests take precedence
		// over HTML scanning.
		LoadingDialog.dismissDialog();
		if (videoUrls.size() > 0 || backupUrls.size() > 0) {
			return;
		}
		String source = html;
		String videoLinkRegex = StringDecoder.decode(new byte[]{}, new byte[]{});

		// 优先使用xpath获取链接
		String path = StringDecoder.decode(new byte[]{}, new byte[]{});
		String content = us.codecraft.xsoup.Xsoup.select(source, path).get();
		// The XPath result is accepted only when it is non-empty, passes
		// CommonUtils.isEmailAddress and starts with the decoded prefix. Otherwise the regex scan
		// runs.
		if (!TextUtils.isEmpty(content) && CommonUtils.isEmailAddress(content) && content.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
			videoUrls.add(content);
		} else {
			// 如果xpath没有捕获到信息，就使用正则匹配。
			Pattern pattern = Pattern.compile(videoLinkRegex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(source);

			String aLink = "";
			// Each match contributes capture group 1, so the pattern must define at least one
			// group. Duplicates are skipped, and page order is kept.
			while (matcher.find()) {
				aLink = matcher.group(1);
				if (!videoUrls.contains(aLink)) {
					videoUrls.add(aLink);
				}
			}

		}
	}



	public class ParseWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webView, String s) {
			super.onPageFinished(webView, s);
			// After every finished load, including redirects, a further decoded address is loaded
			// into the same web view.
			webView.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}

		/**
		 * 拦截视频地址的url
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// It only observes and returns the superclass result, so the response the page
				// receives is unchanged.
				handleInterceptRequest(ParseVideoFragment.this, request);
			}
			return super.shouldInterceptRequest(view, request);

		}

		// 不匹配规则的地址不加载
		@RequiresApi(api = 21)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String requestUrl = request.getUrl().toString();
			// String.matches needs the whole URL to match. Returning true cancels any navigation
			// that does not.
			if (!requestUrl.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request);
		}
	}

	/**
	 * With the checkbox on, strict matches go to the front of videoUrls and post at once, while
	 * loose matches only fill backupUrls. With it off, any loose match posts at once. The contains
	 * checks stop a repeated request from posting twice.
	 */
	public final void handleRequest(WebResourceRequest request) {
		if (sniffCheckBox.isChecked()) {
			if (WebRequestUtils.isVideoResourceStrict(request, true)) {
				String url = WebRequestUtils.extractUrl(request);
				if (!videoUrls.contains(url)) {
					videoUrls.add(0, url);
					notifyParseResult();
				}
			} else if (WebRequestUtils.isVideoResource(request)) {
				String url = WebRequestUtils.extractUrl(request);
				if (!backupUrls.contains(url)) {
					backupUrls.add(url);
				}
			}
		} else {
			if (WebRequestUtils.isVideoResource(request)) {
				String url = WebRequestUtils.extractUrl(request);
				if (!videoUrls.contains(url)) {
					videoUrls.add(0, url);
					notifyParseResult();
				}
			}
		}
	}

	public final void showParseList() {
		try {
			// The timeout is cancelled and the page stopped before the list is shown, so the old
			// page can no longer trigger a result.
			if (disposable != null) {
				disposable.dispose();
			}
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView.stopLoading();

			// An empty stored string shows nothing. Malformed JSON throws into the catch below,
			// and the list then stays hidden.
			String jsonStr = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONArray array = new JSONArray(jsonStr);
				ArrayList<JSONObject> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
				RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
				// The grid has four columns, and each cell shows one field of its JSON entry.
				recyclerView.setLayoutManager(new GridLayoutManager(APP.context, 4));
				BaseQuickAdapter adapter =
						new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_jx_url, list) {
							@Override
							public void convert(BaseViewHolder helper, JSONObject item) {
								helper.setText(R.id.nameTv, item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
							}
						};
				adapter.setOnItemClickListener((adapter1, view1, position) -> onParseItemClick(recyclerView, adapter, adapter1, view1, position));
				recyclerView.setAdapter(adapter);
				recyclerView.setVisibility(View.VISIBLE);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
