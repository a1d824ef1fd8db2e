/*
 * Builds the M3U8 VOD options for the download library and supplies its hooks. createVodOption
 * turns on merging, turns off the library's default URL conversion and wires in resolvers that
 * make variant, key and segment URLs absolute by way of buildAbsoluteUrl, plus a key file path per
 * video. After the segments download, TsMerger strips headers from encrypted segments, decrypts
 * them in place with the key read from the key file, runs an external command that joins them into
 * the output file, and registers that file with the media scanner. Toasts from these callbacks go
 * through fetchAndShowToast so they appear on the main thread.
 */
package app.m3u8;

import app.network.BaseObserver;
import app.util.DigestUtils;
import app.util.PackageUtils;
import app.util2.UiUtils;
import app.StringDecoder;
import app.util2.FileUtils;
import app.util2.HeaderFile;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.MediaFileHelper;
import app.ffmpeg.runner.CommandRunner;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.arialyy.aria.core.download.M3U8Entity;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.processor.IBandWidthUrlConverter;
import com.arialyy.aria.core.processor.IKeyUrlConverter;
import com.arialyy.aria.core.processor.ITsMergeHandler;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class M3u8Helper {

    public static final String NAME = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String resolveUrl(String base, String relative, String manifestPath) {
        return M3u8Helper.buildAbsoluteUrl(base, relative, manifestPath);
    }

    public static void showToast(String message) {
        M3u8Helper.fetchAndShowToast(message);
    }

    /**
     * Returns candidate unchanged when it names an existing local file or matches a decoded
     * pattern. For one decoded prefix it picks a host string by testing baseDomain, or baseUrl
     * when baseDomain is empty and baseUrl is not null, against two decoded prefixes, and falls
     * back to baseDomain + candidate. For another prefix it returns baseDomain + candidate.
     */
    public static String buildAbsoluteUrl(String baseUrl, String candidate, String baseDomain) {
        if (new File(candidate).exists()) {
            return candidate;
        } else {
            if (candidate.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return candidate;
            } else if (candidate.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {

                if (TextUtils.isEmpty(baseDomain) && baseUrl!=null) {
                    if (baseUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return StringDecoder.decode(new byte[]{}, new byte[]{}) + candidate;
                    } else if (baseUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return StringDecoder.decode(new byte[]{}, new byte[]{}) + candidate;
                    }
                } else {
                    if (baseDomain.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return StringDecoder.decode(new byte[]{}, new byte[]{}) + candidate;
                    } else if (baseDomain.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return StringDecoder.decode(new byte[]{}, new byte[]{}) + candidate;
                    }
                }
                return baseDomain + candidate;
            } else if (candidate.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return baseDomain + candidate;
            } else {
                // The last branch first cuts baseUrl at the first decoded marker, then swaps its
                // last path segment for candidate: a base ending in /a/index.m3u8 with candidate
                // seg1.ts gives /a/seg1.ts. String.replace swaps every occurrence of that segment
                // text, and the base needs a path segment, since a null one makes replace throw.
                if (baseUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    baseUrl = baseUrl.substring(0, baseUrl.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }
                Uri uri = Uri.parse(baseUrl);
                String str = uri.getLastPathSegment();
                baseUrl = baseUrl.replace(str, candidate);
                return baseUrl;
            }
        }
    }

    /**
     * True only when the installed version code of a package named by a decoded string is above
     * 107.
     */
    public static boolean isNewVersion () {
        int code = PackageUtils.getVersionCodeOf(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        return code > 107;
    }

    /**
     * Wrapping the message in an Observable and observing on the main thread lets worker-thread
     * callers such as TsMerger show a toast there.
     */
    public static void fetchAndShowToast(String message) {
        Observable.just(message)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(null) {
                    @Override
                    public void onSuccess(String data) {
                        UiUtils.showToast(APP.context, message);
                    }
                });
    }

    public M3U8VodOption createVodOption(String videoId) {
        M3U8VodOption m3U8Option = new M3U8VodOption();
        m3U8Option.merge(true)
                .setUseDefConvert(false)
                .setVodTsUrlConvert(new M3u8Helper.TsUrlResolver());
        m3U8Option.setMergeHandler(new M3u8Helper.TsMerger());
        // The key file sits in the external cache under the hex digest of videoId, so each video
        // id maps to one fixed key path that repeat downloads share.
        File keyDir = MeFragment.appContext.getExternalCacheDir();
        File keyFile = new File(keyDir, DigestUtils.digestHex(videoId));
        m3U8Option.setKeyPath(keyFile.getPath());
        m3U8Option.setKeyUrlConverter(new M3u8Helper.KeyUrlResolver());
        m3U8Option.setBandWidthUrlConverter(new M3u8Helper.BandwidthUrlResolver());
        return m3U8Option;
    }

    /**
     * Variant URLs with a decoded prefix pass through unchanged; others are resolved against the
     * master URL's scheme, a decoded separator and its host.
     */
    public static class BandwidthUrlResolver implements IBandWidthUrlConverter {
        @Override
        public String convert(String url, String bandUrl) {
            if (bandUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return bandUrl;
            } else {
                Uri mainUri = Uri.parse(url);
                StringBuilder builder = new StringBuilder();
                builder.append(mainUri.getScheme())
                        .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .append(mainUri.getHost());
                String urlPrefix = builder.toString();
                return M3u8Helper.resolveUrl(url, bandUrl, urlPrefix);
            }
        }
    }

    /**
     * Same rule as BandwidthUrlResolver, applied to the key URL against the playlist URL.
     */
    public static class KeyUrlResolver implements IKeyUrlConverter {
        @Override
        public String convert(String fileName, String m3u8Url, String keyUrl) {
            if (keyUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return keyUrl;
            } else {
                Uri mainUri = Uri.parse(m3u8Url);
                StringBuilder builder = new StringBuilder();
                builder.append(mainUri.getScheme())
                        .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .append(mainUri.getHost());
                String urlPrefix = builder.toString();
                return M3u8Helper.resolveUrl(m3u8Url, keyUrl, urlPrefix);
            }
        }
    }

    public static class TsUrlResolver implements IVodTsUrlConverter {
        @Override
        public List<String> convert(String m3u8Url, List<String> tsUrls) {
            // The scheme-and-host prefix is built once per playlist; the output keeps the input's
            // order and size, one entry per segment.
            Uri mainUri = Uri.parse(m3u8Url);
            StringBuilder builder = new StringBuilder();
            builder.append(mainUri.getScheme())
                    .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .append(mainUri.getHost());
            String urlPrefix = builder.toString();
            List<String> newTs = new ArrayList<>();
            for (String ts : tsUrls) {
                if (ts.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || ts.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    newTs.add(ts);
                } else {
                    newTs.add(M3u8Helper.resolveUrl(m3u8Url, ts, urlPrefix));
                }
            }
            return newTs;
        }
    }

    public static class TsMerger implements ITsMergeHandler {
        @Override
        public boolean merge(@Nullable M3U8Entity entity, List<String> paths) {
            M3u8Helper.showToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // 去头并解密
            try {
                // The loop stops at the first segment not seen as encrypted, so only the leading
                // run of encrypted segments is stripped. Any exception is printed and the merge
                // goes on.
                HeaderFile headerFile = new HeaderFile();
                for (String s : paths) {
                    if(headerFile.isEncryptedFile(s)) {
                        headerFile.stripFileHeader(s);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 用密钥文件中的密钥解密各分片
            String keyPath = entity.keyPath;
            if (!TextUtils.isEmpty(keyPath)) {
                try {
                    // 从文件中读取秘钥
                    String secretKey;
                    // Only the first line of the key file is used; an empty file or an empty first
                    // line skips decryption, and a read failure is printed without stopping the
                    // merge.
                    Scanner scanner = new Scanner(new File(keyPath), StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (scanner.hasNextLine()) {
                        secretKey = scanner.nextLine();
                    } else {
                        secretKey = "";
                    }
                    scanner.close();

                    // 循环解密
                    if (!TextUtils.isEmpty(secretKey)) {
                        for (String s : paths) {
                            File encFile = new File(s);
                            FileUtils.decryptFileInPlace(secretKey, encFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The segment paths are written to a list file in the cache, and the built command
            // writes to the entity's file path.
            String[] cmd = MediaCommandBuilder.buildThumbnailCommand(MediaFileHelper.writeListToCacheFile(APP.context, paths),entity.getFilePath());
            int ret = CommandRunner.execute(cmd);
            // A non-zero exit code or an output of 1024 bytes or less counts as failure: the
            // method shows a toast and returns false.
            if (ret != 0 || new File(entity.getFilePath()).length() <= 1024) {
                M3u8Helper.showToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return false;
            }
            // Passing the output path to the media scanner adds it to the media store so other
            // apps can list it.
            MediaScannerConnection.scanFile(
                        APP.context,
                        new String[] { entity.getFilePath(), },
                        null, null
                );
            return true;
        }
    }

}
