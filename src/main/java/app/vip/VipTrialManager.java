/*
 * Tracks how often a non-member uses two kinds of feature each day and decides whether the daily
 * limit is reached. Usage lives in a JSON file holding a day value and one counter per type;
 * recordUsage rewrites it, hasReachedLimit only reads it, and both ignore the counters once the
 * stored day is not today. Membership status and remaining time come from LicenseCache, except
 * that the APP flag shortcut in isVip also switches off recording and limits.
 */
package app.vip;

import app.StringDecoder;
import app.cache.LicenseCache;
import app.util2.ConfigStore;
import app.util2.FileUtils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VipTrialManager {
    public static final String TRIAL_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Daily limit shared by both usage types and shown in the purchase dialog text; it is static
     * and mutable, so a change affects every instance.
     */
    public static int threshold = 10;

    private void recordUsage(int type) {
        if (isVip()) {
            return;
        }
        File root = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
        boolean flag = root.exists();
        if (!flag) {
            root.mkdirs();
        }
        File file = new File(root, StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            JSONObject jsonObject;
            // A new or empty file starts today's record with only this type's counter set to 1;
            // any other type leaves both counters absent, which optInt later reads as 0.
            if (!file.exists() || file.length() <= 0) {
                jsonObject = new JSONObject();
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getTodayDate());
                if (type == 1) {
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                } else if (type == 2) {
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                }
            } else {
                String DEFAULT_ENCODING = FileUtils.readFileToString(file);
                jsonObject = new JSONObject(DEFAULT_ENCODING);
                int storedDate = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // On a new day both counters reset to 0 and the current use is not counted, so the
                // first use after a stale file leaves the count at 0.
                if (storedDate != getTodayDate()) {
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getTodayDate());
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
                } else if (type == 1) {
                    int fileSize = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    int count = fileSize + 1;
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), count);
                } else if (type == 2) {
                    int fileSize = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    int count = fileSize + 1;
                    jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), count);
                }
            }
            PrintStream printStream = new PrintStream(file);
            printStream.println(jsonObject.toString());
            printStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The file update runs on a new thread, so a hasReachedLimit call made right afterwards may
     * still read the old count.
     */
    public void recordUsageAsync(final int type) {
        new Thread(()->recordUsage(type)).start();
    }

    /**
     * 检查是否达到使用限制
     *
     * @param type 使用类型
     * @return true:已达到限制 false:未达到限制
     */
    public boolean hasReachedLimit(int type) {
        if (isVip()) {
            return false;
        }

        File root = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
        File file = new File(root, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!file.exists()) {
            return false;
        }

        try {
            String content = FileUtils.readFileToString(file);
            JSONObject jsonObject = new JSONObject(content);
            int storedDate = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            int today = getTodayDate();

            // A record from another day means no use today yet, so the limit is not reached.
            if (today != storedDate) {
                return false;
            }

            // With threshold 10, the tenth recorded use of a type makes this return true; a type
            // other than 1 or 2, or an unreadable file, returns false.
            if (type == 1) {
                int usedCount = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return usedCount >= threshold;
            } else if (type == 2) {
                int usedCount = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return usedCount >= threshold;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取剩余天数
     */
    public int getRemainingDays() {
        try {
            if (!isVip()) {
                return 0;
            }

            long endTime = getVipEndTime();
            long now = System.currentTimeMillis();
            if (endTime > now) {
                // Counts started days: 36 hours left gives 1 + 1 = 2, and 1 hour left gives 0 + 1
                // = 1; an expired or unverified license returns 0.
                return (int) ((endTime - now) / (1000L * 60L * 60L * 24L)) + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取会员开始时间
     */
    public long getVipStartTime() {
        // The start point is LicenseCache's getExpireTime value when the cache verifies, otherwise
        // the current time; isLongVip and isLifetimeVip measure the total span from this value.
        LicenseCache cache = new LicenseCache();
        if (cache.verifyCache()) {
            return cache.getExpireTime();
        } else {
            return System.currentTimeMillis();
        }
    }


    /**
     * 获取会员结束时间
     */
    public long getVipEndTime() {
        LicenseCache cache = new LicenseCache();
        if (cache.verifyCache()) {
            return cache.getLimitTime();
        } else {
            return 0;
        }

    }

    /**
     * 获取剩余天数文本
     */
    public String getRemainingDaysText() {
        try {
            int days = getRemainingDays();
            return StringDecoder.decode(new byte[]{}, new byte[]{}) + days + StringDecoder.decode(new byte[]{}, new byte[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断是否是长期会员 （大于3个月）
     * 判断方式为：剩余时间大于3个月，或者是付款是时长大于3个月
     */
    public boolean isLongVip() {
        // This flag combination reports a long membership without consulting the license.
        if (APP.isHuawei && !ConfigStore.isFlagEnabled()) {
            return true;
        }


        if (!isVip()) {
            return false;
        }

        long endTime = getVipEndTime();
        long now = System.currentTimeMillis();

        if (endTime > now) {
            //剩余天数
            long remainDays = (endTime - now) / (1000L * 60L * 60L * 24L) + 1;
            // Uses the same rounding as getRemainingDays, so 95 or more started days counts as
            // long; 200 days left, for example, qualifies.
            if (remainDays > 94L) {
                return true;
            }
        }

        long startTime = getVipStartTime();
        // Falls back to the full span from start to end, so a license covering more than 94 days
        // counts even when little time remains.
        long totalDays = (endTime - startTime) / (1000L * 60L * 60L * 24L) + 1;

        if (totalDays > 94L) {
            return true;
        }

        return false;
    }

    /**
     * 是否是永久会员
     */
    public boolean isLifetimeVip() {
        if (!isVip()) {
            return false;
        }

        // Runs the same two tests as isLongVip with 1000 days in place of 94; it has no flag
        // shortcut of its own, but isVip's shortcut still lets it reach these checks.
        long endTime = getVipEndTime();
        long now = System.currentTimeMillis();

        if (endTime > now) {
            //剩余天数
            long remainDays = (endTime - now) / (1000L * 60L * 60L * 24L) + 1;
            if (remainDays > 1000) {
                return true;
            }
        }

        long startTime = getVipStartTime();
        long totalDays = (endTime - startTime) / (1000L * 60L * 60L * 24L) + 1;

        if (totalDays > 1000) {
            return true;
        }

        return false;
    }

    /**
     * 是否是会员，有效期内的会员
     */
    public boolean isVip() {
        if (APP.isHuawei && !ConfigStore.isFlagEnabled()) {
            return true;
        }

        LicenseCache cache = new LicenseCache();
        return cache.verifyCache();
    }

    /**
     * Stores the given text under a decoded preference key, or clears it to an empty string when
     * isSave is false.
     */
    public void saveValue(boolean isSave, String inputPassword) {
        if (isSave) {
            SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPassword);
        } else {
            SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        }
    }


    public final int getTodayDate() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Formats the current time with a decoded pattern and parses the result as an int; a
            // parse failure returns 0, and the usage code compares these values only for equality.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String format = simpleDateFormat.format(new Date(currentTimeMillis));
            return Integer.valueOf(format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public void showBuyVipDialog(final Activity activity) {
        // The message embeds the current threshold; the positive button opens BuyVipActivity and
        // the negative one only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + threshold + StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> activity.startActivity(new Intent(activity, BuyVipActivity.class)))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }
}
