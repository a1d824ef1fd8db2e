/*
 * Sends a download request to one of three places: an installed external app, M3U8Activity, or
 * HttpDownActivity. dispatch runs a prefix check and a VIP check first. For external hand-off it
 * adds a text file that lists the current HLS playlist's segment URLs. When the URL string alone
 * does not decide the screen, a background connection reads the response Content-Type, and
 * launchByFlag picks the screen on the main thread. The playlist file is built from static state
 * in HeaderHolder, PlaylistHolder and SessionHolder, so it only has content if those were filled
 * before dispatch runs.
 */
package app.cache;

import app.StringDecoder;
import app.m3u8.M3u8Helper;
import app.util.PackageUtils;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.util2.LoadingDialog;
import app.util2.UrlUtils;
import app.vip.VipTrialManager;

import hls.parser.HeaderHolder;
import hls.parser.PlaylistHolder;
import hls.parser.SessionHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.m3u8.HttpDownActivity;
import com.cyrovia.md5.app.m3u8.M3U8Activity;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 统一处理下载入口（URL / local id → 打开对应下载界面）
 */
public class DownloadLauncher {

    /**
     * Log tag used when the playlist file's base URL is logged.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Activity used for every startActivity call and for the loading and VIP dialogs.
     */
    public Activity activity;
    public DownloadLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns s with a fixed decoded string placed in front of it.
     */
    public static String withPrefix(String s) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + s;
    }

    /**
     * The checks run in order, and each failing one returns early: the prefix check shows a toast,
     * the VIP check shows a dialog, then the external app hand-off, and only after that the local
     * screen choice. url must be non-null, because startsWith runs before any empty check.
     */
    public void dispatch(String url, String localId) {
        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        // 非VIP时显示购买提示
        VipTrialManager vipManager = new VipTrialManager();
        if (!vipManager.isVip()) {
            // false selects the non-trial message in showVipDialog.
            showVipDialog(activity, false);
            return;
        }

        // 外部应用可用时交给它处理
        if (PackageUtils.isPackageInstalled(activity, StringDecoder.decode(new byte[]{}, new byte[]{})) && M3u8Helper.isNewVersion()) {
                if (!TextUtils.isEmpty(url)) {
                            try {
                                // The intent is aimed at the external app by action, package and
                                // category. Its bundle carries url, localId and this app's package
                                // name.
                                Intent mpI = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));

                                mpI.setPackage(StringDecoder.decode(new byte[]{}, new byte[]{}));

                                mpI.addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                Bundle bundle = new Bundle();
                                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
                                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), localId);
                                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), activity.getPackageName());
                                // 把M3u8 片段url 写入输出文件
                                writePlaylistFile(bundle);
                                mpI.putExtras(bundle);
                                activity.startActivity(mpI);
                            } catch (Exception e) {
                                // Any exception here, including no activity matching the intent,
                                // is only printed, and the method still returns below.
                                e.printStackTrace();
                            }
                }
                // Returns even when url is empty, so the local screens are never reached while the
                // external app is available.
                return;
            }

            // A URL that isIdentityNumber accepts goes straight to the m3u8 screen, without a
            // network check.
            if (CommonUtils.isIdentityNumber(url)) {
                openM3u8Player(localId, url);
            } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // A URL containing the decoded marker goes to the HTTP download screen, also
                // without a network check.
                openHttpDownload(localId, url);
            } else {
                // 按响应的 Content-Type 决定打开哪个界面
                Observable.just(url).map(u -> {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
                        // 18000 ms connect timeout; the read timeout is left at the platform
                        // default.
                        conn.setConnectTimeout(18000);
                        conn.connect();
                        // The lower-cased Content-Type is matched against a decoded regex, and a
                        // match means the m3u8 screen. Any exception, including a failed connect,
                        // falls through to false, which selects the HTTP download screen.
                        if (conn.getContentType().toLowerCase().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                            return true;
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(action -> showFailure(action)).subscribe(is -> this.launchByFlag(localId, url, is),
                        t -> t.printStackTrace(), () -> {
                            // On completion, closes the loading dialog that showFailure opened at
                            // subscribe time.
                            LoadingDialog.dismissDialog();
                        });
            }
        
    }

    /**
     * Called as the doOnSubscribe hook, so it runs before the connection starts; it shows the
     * loading dialog with a decoded message.
     */
    private void showFailure(Disposable action) throws Exception {
        LoadingDialog.showLoadingWithMessage(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * true from the Content-Type check opens the m3u8 screen; false opens the HTTP download
     * screen.
     */
    private void launchByFlag(String localId, String url, Boolean is) throws Exception {
        if (is) {
            openM3u8Player(localId, url);
        } else {
            openHttpDownload(localId, url);
        }
    }



    /**
     * 拼接响应头中指定字段的所有值
     */
    public final String joinHeaderValues() {
        // Reads the static header map. A null map or a missing key gives an empty string. A single
        // value is returned as is, and values a, b give a + separator + b.
        Map<String, List<String>> heads = HeaderHolder.headers;
        StringBuilder b = new StringBuilder();
        if (heads != null) {
            List<String> cookies = heads.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (cookies != null) {
                if (cookies.size() == 1) {
                    b.append(cookies.get(0));
                } else {
                    for (String c : cookies) {
                        if (b.length() == 0) {
                            b.append(c);
                        } else {
                            b.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + c);
                        }
                    }
                }
            }
        }
        return b.toString();
    }

    /**
     * 创建输出文件，用于记录文件列表
     */
    public final File createOutputFile() {
        // Subfolder of the public Movies directory, created when missing.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File d = new File(root, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!d.exists()) {
            d.mkdirs();
        }
        // The name is the current time in milliseconds plus a decoded suffix, e.g. 123456789 +
        // suffix, so two calls in the same millisecond return the same file.
        return new File(d, System.currentTimeMillis() + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * 打开原生下载
     */
    public void openHttpDownload(String localId, String url) {
        // Both screens receive localId and url under decoded keys.
        Intent newI = new Intent(activity, HttpDownActivity.class);
        Bundle bun = new Bundle();
        bun.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), localId);
        bun.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        newI.putExtras(bun);
        activity.startActivity(newI);
    }
    /**
     * 打开专属的m3u8播放
     */
    public final void openM3u8Player(String localId, String url) {
        Intent newI = new Intent(activity, M3U8Activity.class);
        Bundle bun = new Bundle();
        bun.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), localId);
        bun.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        newI.putExtras(bun);
        activity.startActivity(newI);
    }
    /**
     * 把M3u8 片段url 写入输出文件，并把文件路径放入 bundle
     */
    public final void writePlaylistFile(Bundle bundle) {
        // createOutputFile only makes the directory; the file itself is created on disk only when
        // segments exist. The cookie string is built here on the calling thread, and the writer
        // thread uses that snapshot.
        File outFile = createOutputFile();
        String cookie = joinHeaderValues();
        // Nothing is written and no path is added unless a session, a base URL and at least one
        // segment are all present.
        if (SessionHolder.current != null) {
            String base = PlaylistHolder.baseUrl;
            if (base != null) {
                Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + base);
                List segments = PlaylistHolder.segments;
                if (segments != null && segments.size() > 0) {
                    try {
                        if (!outFile.exists()) {
                            outFile.createNewFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // File layout: an optional cookie line, the base URL line, an optional key
                    // line, then one line per segment.
                    new Thread(() -> {
                        try {
                            PrintWriter pw = new PrintWriter(outFile);
                            if (!TextUtils.isEmpty(cookie)) {
                                pw.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + cookie);
                            }
                            pw.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + base);

                            // Only the first segment's key URI is used, resolved against base. It
                            // is skipped when empty or when it equals a decoded value.
                            String key=UrlUtils.resolveUrl(((HlsMediaPlaylist.Segment) segments.get(0)).fullSegmentEncryptionKeyUri, base);
                            if (!TextUtils.isEmpty(key)&&!key.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                pw.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + key);
                               }

                            for (HlsMediaPlaylist.Segment segment : (List<HlsMediaPlaylist.Segment>) segments) {
                                // Each segment URL is passed through UrlUtils.resolveUrl with base
                                // before it is written.
                                pw.println(UrlUtils.resolveUrl(segment.url, base));
                            }
                            pw.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                    // The path is put into the bundle on the calling thread, without waiting for
                    // the writer thread to finish.
                    bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outFile.getPath());
                }
            }
        }


    }

    /**
     * isTrial only chooses the message. The positive button opens BuyVipActivity, and the negative
     * button just closes the dialog.
     */
    public void showVipDialog(Activity activity, boolean isTrial) {
        String title = StringDecoder.decode(new byte[]{}, new byte[]{});
        String message;

        if (isTrial) {
            message = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else {
            message = StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    Intent intent = new Intent(activity, BuyVipActivity.class);
                    activity.startActivity(intent);
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }
}
