/*
 * Gets the same kind of list as BatchKsFragment, but over plain HTTP on an IO thread instead of by
 * scrolling a WebView. requestPage follows the URL's redirect, takes a user ID from the resolved
 * path and posts a JSON page request carrying a cursor. fetchPages walks the pages by their
 * returned cursor, adds covers to pageUrls and IDs to videoIds, and sends the running count after
 * each page. startFetching runs this off the main thread. Each update posts both lists on
 * EventBus, and completion shows a toast and closes the dialog. onCreateView must set url and
 * deviceId before startFetching runs.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.model.api.KeyValueLists;
import app.StringDecoder;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util.SecureHttpClient;
import app.util2.UiUtils;
import app.util2.PrefsStore;
import app.util2.ScreenUtil;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.google.gson.JsonObject;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchKsFragment2 extends DialogFragment {
    public Disposable disposable;

    public String url;

    public String deviceId;

    /**
     * Both lists only grow during a fetch. The same two list objects are posted on EventBus after
     * every page.
     */
    public List<String> pageUrls = new ArrayList<>();
    public List<String> videoIds = new ArrayList<>();

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * pc is the page cursor: empty for the first page, then the value the previous response
     * returned. Any exception, including a marker missing from the resolved URL, makes this return
     * "".
     */
    public final String requestPage(String url, String pc) {

        try {
            String resolvedUrl = HttpUtils.resolveRedirect(url, SecureHttpClient.clientKey);

            // The path is the resolved URL up to the first marker. The user ID is whatever follows
            // the last place of the second marker in that path.
            String path = resolvedUrl.substring(0, resolvedUrl.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String userId = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);

            JsonObject request = new JsonObject();
            request.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), userId);
            // The requested page size is 30 items.
            request.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), 30);
            request.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), pc);

            Headers httpRequest = new Headers.Builder()
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), resolvedUrl)
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + deviceId + StringDecoder.decode(new byte[]{}, new byte[]{}) + (System.currentTimeMillis() / 1000) * 1000)
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), SecureHttpClient.clientKey)
                    .build();

            String reponse = HttpUtils.postJson(StringDecoder.decode(new byte[]{}, new byte[]{}), request, httpRequest);

            // Retry after a pause while the response is empty.
            if (TextUtils.isEmpty(reponse)) {
                Thread.sleep(1000);
                // The retry calls this method again with the same cursor and has no limit on
                // attempts. An exception, by contrast, returns "" at once.
                reponse = requestPage(url, pc);
            }
            return reponse;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private void fetchPages(ObservableEmitter<String> emitter) throws Exception {

        // The cursor starts empty to ask for the first page. Each response replaces it with the
        // cursor for the next page.
        String pcursor = "";
        try {

            do {
                String response = requestPage(this.url, pcursor);

                if (TextUtils.isEmpty(response)) {
                    emitter.onComplete();
                    return;
                }

                JSONObject root = new JSONObject(response);
                JSONArray feeds = root.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                pcursor = root.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));

                // Paging ends when the response has no feed array, an empty one, or no cursor.
                // onComplete then triggers onFetchComplete.
                if (feeds == null || feeds.length() == 0 || TextUtils.isEmpty(pcursor)) {
                    emitter.onComplete();
                    return;
                }

                for (int i = 0; i < feeds.length(); i++) {

                    JSONObject feed = feeds.getJSONObject(i);
                    // Only feeds that have the decoded field add a cover. The cover is a field of
                    // the first object in that array.
                    if (feed.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        String cover = feed.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                                .optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        pageUrls.add(cover);

                        String playUrl = feed.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // The ID is the text after the last marker in the play URL. If the marker
                        // is missing, lastIndexOf returns -1 and the whole URL is kept.
                        String videoId = playUrl.substring(playUrl.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
                        if (videoId != null) {
                            videoIds.add(videoId);
                        }
                    }
                }
                // The count is sent as a string; onResultReceived does not use the value, only the
                // signal.
                emitter.onNext(videoIds.size() + "");
                // Waits half a second between page requests.
                Thread.sleep(500);
            } while (!TextUtils.isEmpty(pcursor));

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void setDisposable(Disposable disposable1) throws Exception {
        this.disposable = disposable1;
    }

    /**
     * Runs on the main thread after each page and shows the number of covers collected so far.
     */
    private void onResultReceived(String object) throws Exception {
        KeyValueLists keyValueList = new KeyValueLists();
        keyValueList.keys = pageUrls;
        keyValueList.values = videoIds;
        EventBus.getDefault().post(keyValueList);
        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + pageUrls.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void onFetchComplete() throws Exception {
        UiUtils.showShortToast(pageUrls.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        dismiss();
    }

    public final void startFetching() {

        // The fetch runs on Rx's IO scheduler, and the callbacks are delivered on the Android main
        // thread. doOnSubscribe keeps the Disposable so onDestroy can cancel the fetch.
        Observable.<String>create(emitter -> fetchPages(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable1 -> setDisposable(disposable1))
                .subscribe(object -> onResultReceived(object), throwable -> throwable.printStackTrace(), () -> onFetchComplete());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);     //除去标题
        getDialog().setCanceledOnTouchOutside(false); //触摸dialog之外的地方，不会消失

        View view = inflater.inflate(R.layout.fragment_batch_other, container, false);
        view.findViewById(R.id.closeIv).setOnClickListener(v -> onCloseClick(v));
        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            url = new AliNative().getStr().trim() + url;
            // A stored device ID is used if there is one. Otherwise the hex digest of the current
            // milliseconds is used, and it is kept only in this field.
            deviceId = PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DigestUtils.digestHex("" + System.currentTimeMillis());
            }
            startFetching();
        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops further callbacks, so the toasts, EventBus posts and dismiss do not run
        // after the fragment is destroyed.
        if (disposable != null) disposable.dispose();

    }

    @Override
    public void onResume() {
        super.onResume();
        Point point = ScreenUtil.getRealScreenSize(APP.context);
        // Same sizing as BatchKsFragment: full screen width and half the real screen height.
        getDialog().getWindow().setLayout(point.x, point.y / 2);
    }

    public static final String tagName = StringDecoder.decode(new byte[]{}, new byte[]{});
}
