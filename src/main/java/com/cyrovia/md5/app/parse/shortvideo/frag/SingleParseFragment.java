/*
 * Takes a short-video share link typed or pasted by the user, cleans it, and sends it down one of
 * several parse routes chosen by the tapped button. Each route ends in a single-URL result dialog,
 * a picture list activity, a platform dialog fragment, or a fallback activity. Some routes are
 * gated by a VIP check and by remote config flags. Two routes run network calls through Rx
 * observables whose results land in BaseObserver.onSuccess. The fields parseUrl and urlList are
 * shared: onClick sets parseUrl before any route runs, and each route refills urlList before
 * calling showResultDialog.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.StringDecoder;
import app.cache.store.JsonRecordStore;
import app.parse.video.ShortVideoParser;
import app.model.text.TextHolder;
import app.core.base.feature.parse.shortvideo.platform.VideoFragmentFactory;
import app.vip.VipTrialManager;
import app.util2.ConfigStore;
import app.util2.CjkUtils;
import app.util2.AppSignature;
import app.util2.ConfigStore;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;

import com.google.android.material.navigation.NavigationBarView;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.cyrovia.md5.app.parse.ShortVideoRsDialog;
import com.cyrovia.md5.app.parse.shortvideo.plat.DyFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.KsFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingleParseFragment
        extends BaseFragment
        implements View.OnClickListener
{
    /**
     * Holds the cleaned link from the latest click. showResultDialog reads it directly rather than
     * taking it as a parameter, so it must be set before any result is shown.
     */
    public String parseUrl;

    public static final String defaultTag= StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * One list reused across parses and handed to showResultDialog. Each route clears it and then
     * adds a single URL, so normally it carries exactly one entry.
     */
    public ArrayList<String> urlList = new ArrayList<>();

    public EditText linkInput;



    @Override
    public void initView()
    {
        // The EditText is kept in a field because onClick and the paste button both read or write
        // it later.
        linkInput = mRootView.findViewById(R.id.linkEt);
        ViewGroup bannerLl = mRootView.findViewById(R.id.bannerLl);
        // Fills the banner container with an image ad, using a decoded placement key.
        AdManager adManager = new AdManager(getActivity());
        adManager.showImageAd(bannerLl, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Static so it can be called without a fragment instance. It takes the system service from
     * MeFragment.appContext, which must already be set. It keeps only the first match found in the
     * first clip item's text.
     */
    public static void pasteFromClipboard(EditText editText)
    {
        ClipboardManager clipboard = (ClipboardManager) MeFragment.appContext.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 检查剪贴板是否有内容
        try {
            // An empty clipboard makes getPrimaryClip return null, and a non-text item makes
            // getText return null. Either case throws here and ends in the catch, which shows a
            // toast instead of changing the field.
            ClipData clip = clipboard.getPrimaryClip();
            String text = clip.getItemAt(0).getText().toString();
            text = CjkUtils.extractFirstMatch(text);
            editText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();

            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }


    }

    @Override
    public void initListener()
    {
        // The three numbered parse buttons and the self-parse button share onClick, which tells
        // them apart by view id.
        mRootView.findViewById(R.id.parse1Btn).setOnClickListener(this);
        mRootView.findViewById(R.id.parse2Btn).setOnClickListener(this);
        mRootView.findViewById(R.id.selfParseBtn).setOnClickListener(this);
        mRootView.findViewById(R.id.parse3Btn).setOnClickListener(this);
        mRootView.findViewById(R.id.pasteBtn).setOnClickListener(view -> {
            pasteFromClipboard(linkInput);
        });
    }

    @Override
    public void initData()
    {
        // Each button has its own config entry with a default. A button is hidden only when its
        // stored value equals the decoded sentinel.
        String apiVal1= ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(apiVal1))
        {
            // INVISIBLE rather than GONE, so the hidden button keeps its space and the other
            // buttons do not shift.
            mRootView.findViewById(R.id.parse1Btn).setVisibility(View.INVISIBLE);
        }

        String apiVal2= ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
        String apiVal3= ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(apiVal2))
        {
            mRootView.findViewById(R.id.parse2Btn).setVisibility(View.INVISIBLE);
        }

        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(apiVal3))
        {
            mRootView.findViewById(R.id.parse3Btn).setVisibility(View.INVISIBLE);
        }
    }

    public final void showResultDialog(ArrayList<String> urlList, String title)
    {
        // An empty list ends in a toast and no dialog. The list arrives after clear() plus one
        // add, so it is normally non-empty.
        if (urlList.size() == 0)
        {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        CustomFragmentDialog dialog = new CustomFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), urlList);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
        // Logged-in users get parseUrl unchanged. Everyone else gets parseUrl with every
        // occurrence of one decoded substring replaced by another. Both the original list and this
        // link variant go to the dialog in its arguments.
        boolean c= JsonRecordStore.isLoggedIn();
        String parseUrlAndroid= c?parseUrl:parseUrl.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));

        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), parseUrlAndroid);
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onClick(View view)
    {
        // Trimming first means input of only spaces counts as empty and is rejected with a toast.
        parseUrl = linkInput.getText().toString().trim();
        if (TextUtils.isEmpty(parseUrl))
        {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Share text often wraps the link in CJK words or spaces. In that case only the first
        // match is kept, and that match must then pass the prefix check below.
        if (CjkUtils.containsCjk(parseUrl) || parseUrl.contains(" "))
        {
            parseUrl = CjkUtils.extractFirstMatch(parseUrl);
        }
        if (!parseUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Cleared before dispatch so an earlier result cannot leak into this one. The result
        // routes also clear it again themselves.
        urlList.clear();
        // When the home navigation bar exists and its last menu item is not the notifications
        // entry, the click returns silently, so no parse runs. When navView is null the check is
        // skipped and parsing goes ahead.
        if (HomeActivity.navView != null)
        {
            Menu menu = HomeActivity.navView.getMenu();
            int size = menu.size();
            MenuItem item = menu.getItem(size - 1);
            if (item.getItemId() != R.id.navigation_notifications)
            {
                return;
            }
        }

        MobclickAgent.onEvent(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));//按钮点击次数
        if (view.getId() == R.id.parse1Btn)
        {
            // Route one needs no VIP check here; showParseDialog picks a platform fragment from
            // the link's markers.
            showParseDialog(parseUrl);
        }else if (view.getId() == R.id.parse3Btn)
        {
            ShortVideoParser parser = new ShortVideoParser();
            boolean hasImage = parser.hasImageFlag();
            // If the link contains any of three decoded markers and the parser reports its image
            // flag, it uses the fallback route, which has its own optional VIP gate. Otherwise VIP
            // is required before the raw API three request runs.
            if((parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))&&hasImage)
            {
                showParseFallback(parseUrl);
            }else{

            if (!new VipTrialManager().isVip())
            {
                HomeFragment.showVipDialog(getActivity());
                return;
            }
            parseWithApiThree(parseUrl);
            }
        }else if (view.getId() == R.id.parse2Btn) {
            ShortVideoParser parser = new ShortVideoParser();
            boolean hasVideo = parser.hasVideoFlag();
            // Same marker test as route three but keyed on the video flag. It has no VIP check
            // here because parseWithApiTwo does its own check first.
            if((parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))&&hasVideo)
            {
                showParseFallback(parseUrl);
            }else{
                parseWithApiTwo(parseUrl);
            }

        }else if (view.getId() == R.id.selfParseBtn)
        {
            // Self-parse always goes straight to the fallback path.
            showParseFallback(parseUrl);
        }

    }

    public final void showParseFallback(String parseUrl)
    {
        // The VIP gate applies only when this config value equals the decoded sentinel. For any
        // other value the fallback runs for everyone.
        String useApi = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (useApi.equals(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            if (!new VipTrialManager().isVip())
            {
                HomeFragment.showVipDialog(getActivity());
                return;
            }
        }


        // The factory picks a dialog from the link. If the link contains the decoded marker,
        // DyFragment replaces that choice whether or not the factory returned one.
        DialogFragment dialogFragment = VideoFragmentFactory.createFragment(parseUrl);
        if (parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
            dialogFragment = DyFragment.newInstance(parseUrl);
        // With no matching fragment, the link is handed to ParseVideoActivity as an intent extra,
        // and a toast is shown alongside.
        if (dialogFragment == null)
        {
            Intent intent = new Intent(getActivity(), ParseVideoActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), parseUrl);
            startActivity(intent);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else
        {
            dialogFragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public final void parseWithApiThree(String parseUrl)
    {
        // fetchRaw runs inside create, so it runs once per subscription. Any failure, from the
        // fetch or from parsing the response as JSON, goes to onError.
        Observable<JSONObject> observable = Observable.create(emitter -> {
            try
            {
                ShortVideoParser parser = new ShortVideoParser();
                String result = parser.fetchRaw(parseUrl);
                emitter.onNext(new JSONObject(result));
                emitter.onComplete();
            } catch (Exception e)
            {
                e.printStackTrace();
                emitter.onError(e);
            }

        });
        observable.compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject dataObject = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // A success needs a code field of exactly 200 and a data object. For example,
                    // code 500, or code 200 with no data, gives a toast and nothing else.
                    if (jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) != 200|| dataObject==null) {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }

                    // optInt gives 0 for a missing type, so only an explicit 2 takes the picture
                    // branch and every other value is treated as video. getString throws if the
                    // title is missing, and the catch then shows that exception's message.
                    int type = dataObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String title = dataObject.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

                    if (type == 2) {
                        JSONArray arr = dataObject.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        if (arr == null || arr.length() == 0) {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            return;
                        }
                        //清空原来数据
                        urlList.clear();
                        ArrayList<String> list = new ArrayList<>();
                        // Each array element is read as a string. Three elements give a list of
                        // three that is passed to PicFilterListActivity together with the title.
                        for (int i = 0; i < arr.length(); i++) {
                            list.add(arr.getString(i));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
                        bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), list);
                        startActivity(PicFilterListActivity.class, bundle);
                    } else {
                        String videoUrl = dataObject.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // The video URL is percent-decoded with a decoded charset name before
                        // display. An unsupported name throws into the catch below.
                        videoUrl = URLDecoder.decode(videoUrl, StringDecoder.decode(new byte[]{}, new byte[]{}));

                        //清空原来数据
                        urlList.clear();
                        urlList.add(videoUrl);
                        showResultDialog(urlList, title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showShortToast(e.getMessage());
                }
            }
        });
    }

    /**
     * 解析类型一
     */
    public final void showParseDialog(String parseUrl)
    {
        // Markers are tested in order and the first match wins. A link with none of them ends in a
        // toast and an early return, so show() is never reached with a null fragment.
        DialogFragment dialogFragment;
        if (parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            dialogFragment = DyFragment.newInstanceAuto(parseUrl, true);
        } else if (parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || parseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            dialogFragment = KsFragment.newInstance(parseUrl);
        } else
        {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        dialogFragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 解析类型2
     */
    public final void parseWithApiTwo(String url)
    {
        // The VIP gate comes before the config lookup, so non-VIP users are stopped on both
        // branches below.
        if (!new VipTrialManager().isVip())
        {
            HomeFragment.showVipDialog(getActivity());
            return;
        }
        // The config value chooses the request style. Equal to the sentinel means a raw JSON
        // request through getShortUrl. Anything else means the typed SvInfo request through
        // fetchInfo.
        String config= ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (config.equals(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            Observable<JSONObject> observable = Observable.create(emitter -> {
                try
                {
                    ShortVideoParser parser = new ShortVideoParser();
                    String result = parser.getShortUrl(url);
                    emitter.onNext(new JSONObject(result));
                    emitter.onComplete();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            });
            observable.compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<JSONObject>(this)
            {
                @Override
                public void onSuccess(JSONObject jsonObject)
                {
                    // The whole response is tracked before parsing, so it is recorded even when
                    // the fields below are missing and the catch fires.
                    AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + jsonObject.toString());
                    try
                    {
                        // getJSONObject and getString throw when data, the video URL or the title
                        // is absent. All three failures end in the same generic toast.
                        JSONObject data = jsonObject.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        String videoUrl = data.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        String title = data.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

                        // The video URL counts as absent when it is empty, equals the decoded
                        // sentinel ignoring case, or matches the decoded pattern. Only then is the
                        // response treated as a picture set.
                        if (TextUtils.isEmpty(videoUrl) || StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(videoUrl) || videoUrl.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
                        {
                            JSONArray arr = data.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            if (arr == null || arr.length() == 0)
                            {
                                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                return;
                            }
                            //清空原来数据
                            urlList.clear();
                            // In the picture case the music URL becomes the single dialog entry.
                            // The dialog is shown first, and then the picture list activity starts
                            // over it with every array element.
                            String musicUrl = data.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            urlList.add(musicUrl);
                            showResultDialog(urlList, title);

                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++)
                            {
                                list.add(arr.getString(i));
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
                            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), list);
                            startActivity(PicFilterListActivity.class, bundle);


                        }
                        else
                        {
                            //清空原来数据
                            urlList.clear();
                            urlList.add(videoUrl);
                            showResultDialog(urlList, title);
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            });
        } else
        {
            // fetchInfo hands back an observable already typed as SvInfo, so no JSON handling
            // happens in this branch.
            Observable<SvInfo> observable = new ShortVideoParser().fetchInfo(url);
            observable.compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<SvInfo>(this)
            {
                @Override
                public void onSuccess(SvInfo result)
                {
                    AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + result.toString());
                    // This route treats status 0 as success, unlike the code of 200 that route
                    // three requires.
                    if (0 != result.getStatusCode())
                    {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    try
                    {
                        String title = result.getTitle();

                        // Picture results go straight to the list activity and return, leaving
                        // urlList untouched and showing no result dialog.
                        if (result.isPic())
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
                            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), result.getPicList());
                            startActivity(PicFilterListActivity.class, bundle);
                            return;
                        }
                        // The video URL is added without an emptiness check, so an empty value
                        // still reaches the result dialog.
                        String videoUrl = result.getVideoUrl();

                        //清空原来数据
                        urlList.clear();
                        urlList.add(videoUrl);
                        showResultDialog(urlList, title);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            });
        }
    }

    /**
     * Receives SvInfo results posted on the event bus, delivered on the main thread because it
     * touches views and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rs(SvInfo _svInfo)
    {
        if (_svInfo.isPic())
        {
            // The music URL is appended to urlList as the list currently stands, then the dialog
            // and the picture list activity both open. Concatenating an empty string turns a null
            // title into the text "null".
            urlList.add(_svInfo.getMusicUrl());
            showResultDialog(urlList, _svInfo.getTitle());
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), _svInfo.getTitle() + "");
            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), _svInfo.getPicList());
            startActivity(PicFilterListActivity.class, bundle);
            return;
        }
        // A non-picture result with no video URL gets a toast. Otherwise the whole SvInfo goes to
        // ShortVideoRsDialog.
        if (TextUtils.isEmpty(_svInfo.getVideoUrl()))
        {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        DialogFragment dialogFragment = ShortVideoRsDialog.newInstance(_svInfo);
        dialogFragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));

    }

    @Override
    public boolean useEventBus()
    {
        // rs and useXl3 receive events only while this fragment is subscribed to the bus, so this
        // opt-in must stay true.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useXl3(TextHolder textHolder)
    {
        // Any TextHolder event sets this preference flag to true. The event's contents are ignored
        // and nothing resets the flag here.
        SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
    }

    @Override
    public BasePresenter createPresenter()
    {
        // No presenter is used. All work is done directly in this fragment.
        return null;
    }

    @Override
    public int getLayoutId()
    {
        // The layout must supply every view id looked up in initView, initListener, initData and
        // onClick.
        return R.layout.fragment_single_parse;
    }


}
