/*
 * Static helpers for clipboard copy, keyboard hiding, package version lookup, network checks, text
 * matching and cleanup, and a two-pass weighted blur of bitmaps. matchesSpecialPattern builds on
 * containsSuffix, and decodeUnicodeEscapes ends by calling normalizeText. Apart from the
 * application context held by APP, the methods share no state, and blurBitmap keeps all its
 * buffers local.
 */
package app.util2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import app.util.AppUtils;
import app.StringDecoder;

import com.cyrovia.md5.APP;

import java.lang.reflect.Array;

public class CommonUtils {

    /**
     * True when the first occurrence of suffix ends exactly at the end of text, or when suffix
     * followed by the decoded string occurs after position 0. For "a.jpg" and ".jpg", indexOf
     * gives 1 and 5 - 4 is 1, so it matches.
     */
    public static boolean containsSuffix(String text, String suffix) {
        return text.indexOf(suffix) == text.length() - suffix.length() || text.indexOf(suffix + StringDecoder.decode(new byte[]{}, new byte[]{}))>0;
    }

    /**
     * Acts only when a view has focus, since that view's window token is what
     * hideSoftInputFromWindow needs.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Null or empty code is ignored; otherwise it becomes a plain-text clip labelled with its hash
     * code, and a long toast follows.
     */
    public static void copyToClipboard(String code) {
        if (!TextUtils.isEmpty(code)) {
            ClipboardManager manager = (ClipboardManager)APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ClipData cd = ClipData.newPlainText(code.hashCode()+"", code);
            manager.setPrimaryClip(cd);
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Returns a blurred copy and leaves the argument untouched, or returns null when radius is
     * below 1. Each channel value becomes a weighted average of the 2*radius+1 neighbours along
     * its row, then along its column, with weight radius+1-|offset|. For radius 2 the weights are
     * 1,2,3,2,1 and sum to 9. Edge pixels repeat past the borders, and each pixel keeps its alpha
     * byte.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        Bitmap img = bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        } else {
            int w = img.getWidth();
            int h = img.getHeight();
            int wh = w * h;
            int[] pix = new int[wh];
            img.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // divsum is the weight total (radius+1)^2. dv maps every possible weighted sum, at
            // most 255*divsum, to its quotient, so the loops divide by table lookup. Radius 2
            // gives div 5, divsum 9 and 2304 entries.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            int[] dv = new int[256 * divsum];

            for(int i = 0; i < 256 * divsum; ++i) {
                dv[i] = i / divsum;
            }

            int yi = 0;
            int yw = 0;
            int[][] stack = (int[][])Array.newInstance(Integer.TYPE, new int[]{div, 3});
            int r1 = radius + 1;

            // outsum totals the window's left half including the centre, and insum totals its
            // right half. The weighted sum moves by these totals as the window slides, so each
            // step costs the same whatever the radius. stack is an int[div][3] ring of the
            // window's RGB values, with stackpointer at the centre slot.
            int rsum;
            int gsum;
            int bsum;
            int routsum;
            int goutsum;
            int boutsum;
            int rinsum;
            int ginsum;
            int binsum;
            // horizontal pass: blur each row into r, g, b
            for(int x = 0; x < h; ++x) {
                rinsum = ginsum = binsum = boutsum = routsum = goutsum = rsum = gsum = bsum = 0;

                for(int i = -radius; i <= radius; ++i) {
                    int sir = i + radius;
                    int[] p = stack[sir];
                    // The clamping means the first pixel fills every slot left of the row, and the
                    // last pixel fills any slot past the row's end.
                    int color = pix[yi + Math.min(wm, Math.max(i, 0))];
                    p[0] = (color & 16711680) >> 16;
                    p[1] = (color & '\uff00') >> 8;
                    p[2] = color & 255;
                    int rbs = r1 - Math.abs(i);
                    rsum += p[0] * rbs;
                    gsum += p[1] * rbs;
                    bsum += p[2] * rbs;
                    if (i > 0) {
                        rinsum += p[0];
                        ginsum += p[1];
                        binsum += p[2];
                    } else {
                        routsum += p[0];
                        goutsum += p[1];
                        boutsum += p[2];
                    }
                }

                int stackpointer = radius;

                // Per output pixel: store the averages, subtract outsum to drop one weight from
                // the left half, and reuse the oldest slot for the pixel radius+1 to the right.
                // Then add insum to raise the right half, and move the new centre entry from insum
                // to outsum.
                for(int i = 0; i < w; ++i) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    // vmin holds each column's incoming index, clamped to the last column. It
                    // depends only on the column, so it is filled on the first row and reused on
                    // every later row.
                    if (x == 0) {
                        vmin[i] = Math.min(i + radius + 1, wm);
                    }

                    int p = pix[yw + vmin[i]];
                    sir[0] = (p & 16711680) >> 16;
                    sir[1] = (p & '\uff00') >> 8;
                    sir[2] = p & 255;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    ++stackpointer;
                    stackpointer %= div;
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    ++yi;
                }

                yw += w;
            }

            // vertical pass: blur each column back into pix
            for(int i = 0; i < w; ++i) {
                rinsum = ginsum = binsum = boutsum = routsum = goutsum = rsum = gsum = bsum = 0;
                int yp = -radius * w;

                for(int j = -radius; j <= radius; ++j) {
                    yi = Math.max(0, yp) + i;
                    int sir = j + radius;
                    int[] p = stack[sir];
                    p[0] = r[yi];
                    p[1] = g[yi];
                    p[2] = b[yi];
                    int rbs = r1 - Math.abs(j);
                    rsum += r[yi] * rbs;
                    gsum += g[yi] * rbs;
                    bsum += b[yi] * rbs;
                    if (j > 0) {
                        rinsum += p[0];
                        ginsum += p[1];
                        binsum += p[2];
                    } else {
                        routsum += p[0];
                        goutsum += p[1];
                        boutsum += p[2];
                    }

                    // yp stops advancing once j reaches the last row index, so window slots below
                    // the image repeat the bottom row. Slots above the image repeat the top row
                    // through Math.max.
                    if (j < hm) {
                        yp += w;
                    }
                }

                yi = i;
                int stackpointer = radius;

                for(int j = 0; j < h; ++j) {
                    pix[yi] = pix[yi] & -16777216 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    // On the first column vmin is refilled with the offset of the row radius+1
                    // below, clamped to the last row. The column indices stored there earlier are
                    // no longer read.
                    if (i == 0) {
                        vmin[j] = Math.min(j + r1, hm) * w;
                    }

                    int p = i + vmin[j];
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    ++stackpointer;
                    stackpointer %= div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi += w;
                }
            }

            img.setPixels(pix, 0, w, 0, 0, w, h);
            return img;
        }
    }

    /**
     * The search for the decoded marker starts at position 10, so earlier matches are ignored and
     * any match has an index above 0. When found, the text is kept through the character at the
     * match position; otherwise it is returned whole.
     */
    public static String truncateAfterMarker(String input) {
        int index = input.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}), 10);
        return index > 0 ? input.substring(0, index+1) : input;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the header without allocating pixels. The
     * result is {width, height}, and Android sets both to -1 when decoding fails.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static String[] emptyStringArray() {
        return new String[0];
    }

    /**
     * Returns this package's versionName, or the decoded fallback string if the lookup throws.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Returns this package's versionCode, or 1 if the lookup throws.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionString= packageInfo.versionName;
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Runs eight literal, non-regex replacements in the order written, each on the previous
     * output, so reordering them can change the result; the third turns its match into a single
     * space.
     */
    public static String normalizeText(String s) {
        return s.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), " ")
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * True only when text starts with the decoded prefix and also either contains one of two
     * markers after position 0 or passes containsSuffix for one of three endings.
     */
    public static boolean matchesSpecialPattern(String text) {
        return (text.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                &&
                (
                    text.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0
                    || text.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0
                    || containsSuffix(text, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || containsSuffix(text, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || containsSuffix(text, StringDecoder.decode(new byte[]{}, new byte[]{}))
                )
        );
    }

    public static boolean isMobileNumber(String mobiles) {
        return AppUtils.isMobileNumber(mobiles);
    }

    public static boolean isIdentityNumber(String idcard) {
        return AppUtils.isContactNumber(idcard);
    }

    /**
     * 网络是否可用
     * @param context 上下文
     * @return 是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An available network counts even if it is not yet connected; no context, no manager or
        // no active network gives false.
        if (networkInfo == null || !networkInfo.isAvailable()) return false;
        return true;
    }

    public static boolean isEmailAddress(String url) {
        return AppUtils.isUrlLike(url);
    }

    /**
     * Expands escapes into characters, then applies normalizeText. At each occurrence of the
     * decoded marker, a 'u' right after it means four hex digits follow, and anything else means
     * two; text between occurrences is copied unchanged.
     */
    public static String decodeUnicodeEscapes(String input) {
        StringBuffer sb = new StringBuffer();
        sb.ensureCapacity(input.length());
        
        int idx = 0;
        while (idx < input.length()) {
            
            int index = input.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}), idx);
            // For a match at 3 followed by u0041, the four digits give the character A and
            // scanning resumes at 9. Followed by 41, the two digits give A and scanning resumes at
            // 6. Too few or non-hex characters throw uncaught.
            if (index == idx) {
                if (input.charAt(index+1) == 'u') {
                    sb.append((char)Integer.parseInt(input.substring(index+2, index+6), 16));
                    idx = index+6;
                } else {
                    sb.append((char)Integer.parseInt(input.substring(index+1, index+3), 16));
                    idx = index+3;
                }

            } else if (index == -1) {
                sb.append(input.substring(idx));
                idx = input.length();
            } else {
                sb.append(input.substring(idx, index));
                idx = index;
            }
        }
        
        
        return normalizeText(sb.toString());
    }
}
