/*
 * Keeps a licence record as one line of JSON in a file whose path is fixed at construction.
 * saveRecordAsync reads two longs from a server response and writes them on a background thread,
 * together with the signature, device ID, model and OS release. Every getter re-reads the file
 * through readRecord, and any read failure counts as no record. verifyCache accepts a record only
 * when its device field equals this device's ID and its stored time is later than now, and then
 * passes true and a stored string to VipTrialManager.saveValue. An out-of-date record is deleted
 * instead, which calls saveValue(false, "").
 */
package app.cache;

import app.StringDecoder;
import app.util.DigestUtils;
import app.vip.VipTrialManager;

import android.os.Build;
import android.text.TextUtils;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;

import java.io.File;
import java.io.PrintStream;
import java.util.Scanner;

import org.json.JSONObject;

public class LicenseCache {

    /**
     * Set once in the constructor; every read, write and delete uses this same path.
     */
    public final String filePath;

    public LicenseCache() {
        this.filePath = StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * 保存缓存记录
     */
    private void writeRecord(String signature, long limitTime, long expiryTimeMs) {
        try {
            File cacheFile = new File(filePath);
            // Deleting first also calls VipTrialManager.saveValue(false, ""), so every rewrite
            // resets that state until verifyCache succeeds again.
            if (cacheFile.exists()) {
                deleteCache();
            }
            JSONObject payload = new JSONObject();
            String deviceId = DigestUtils.getDeviceId(APP.context);
            // An empty or null signature is replaced by a fixed value, so that key is always
            // present.
            if (TextUtils.isEmpty(signature)) {
                payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), signature);
            }
            payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), deviceId);
            payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), limitTime);
            payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), expiryTimeMs);
            payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.MODEL);
            payload.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);

            // PrintStream creates or truncates the file, and the record is written as a single
            // line because readRecord parses only the first line.
            PrintStream fileOut = new PrintStream(cacheFile);
            fileOut.println(payload.toString());
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCache() {
        try {
            File cacheFile = new File(filePath);
            // The delete result is ignored, and the saveValue call below runs whether or not the
            // file existed.
            cacheFile.delete();

            VipTrialManager tm = new VipTrialManager();
            tm.saveValue(false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no record or when either of two string fields is empty; otherwise it
     * returns the stored long, or 0 if that is absent.
     */
    public long getLimitTime() {
        JSONObject record = readRecord();
        if (record != null) {
            if (record.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).isEmpty()) {
                return 0;
            }
            if (record.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "").isEmpty()) {
                return 0;
            }
            return record.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        } else {
            return 0;
        }

    }

    public String getToken() {
        JSONObject record = readRecord();
        if (record != null) {
            String signature = record.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            if (!TextUtils.isEmpty(signature)) {
                // A non-empty signature is returned only if it does not match the pattern and has
                // at least 32 characters; for example, a 20-character signature yields "", and a
                // record with a non-empty signature never falls back to SPUtil.
                if (!signature.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    if (signature.length() >= 32) {
                        return signature;
                    }
                }
                return "";
            }
        }

        // Reached only when there is no record or its signature field is empty; the token then
        // comes from SPUtil, with "" as the default.
        String appToken = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");

        return appToken;
    }

    public long getExpireTime() {
        JSONObject record = readRecord();
        if (record != null) {
            // Without a default, optLong yields 0 when the field is missing.
            return record.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // With no record the current time is returned, so the value is never later than now.
        return System.currentTimeMillis();
    }

    public boolean isLocked() {
        JSONObject record = readRecord();
        if (record != null) {
            // Compares a stored field with a fixed string; with no record the method returns
            // false.
            return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(record.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        return false;
    }

    public boolean verifyCache() {
        JSONObject record = readRecord();
        if (record != null) {
            // A record from another device is not deleted; the check simply fails and the file
            // stays.
            if (record.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).equals(DigestUtils.getDeviceId(APP.context))) {
                // The stored time must be strictly later than now; an equal time takes the delete
                // branch.
                if (record.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0) > System.currentTimeMillis()) {
                    VipTrialManager tm = new VipTrialManager();
                    tm.saveValue(true, record.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    return true;
                } else {
                    deleteCache();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 读取缓存的数据
     */
    public JSONObject readRecord() {
        try {
            File cacheFile = new File(filePath);
            if (!cacheFile.exists()) {
                return null;
            }

            // Only the first line is parsed, and an empty file or invalid JSON returns null just
            // as a missing file does.
            Scanner scanner = new Scanner(cacheFile, StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (scanner.hasNextLine()) {
                String lineData = scanner.nextLine();
                return new JSONObject(lineData.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both longs are read on the calling thread, with missing fields becoming 0. The write happens
     * later on a new thread, so a readRecord straight after this call may still see the old record
     * or none.
     */
    public void saveRecordAsync(final String signature, JSONObject responseObj) {
        long limitTimeTemp = responseObj.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        long expTesstmp = responseObj.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);

        new Thread(() -> writeRecord(signature, limitTimeTemp, expTesstmp)).start();
    }

}
