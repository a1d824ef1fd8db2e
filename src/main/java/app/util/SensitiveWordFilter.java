/*
 * Checks text against a word list read lazily from an asset file, one word per line with blank
 * lines skipped. The list is held in the static words array shared by every instance;
 * containsSensitiveWord loads it on first use and matches each entry as a substring of the
 * lowercased text.
 */
package app.util;

import app.StringDecoder;

import android.text.TextUtils;

import com.qunxun.baselib.app.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class SensitiveWordFilter {

    public static String[] words = new String[0];
    public static SensitiveWordFilter instance;

    public static SensitiveWordFilter getInstance() {
        if (instance == null) {
            instance = new SensitiveWordFilter();
        }
        return instance;
    }

    /**
     * 是否包含敏感词语
     *
     * @param word 要扫描的文字
     * @return true如果包含敏感词；反之则返回false
     */
    public boolean containsSensitiveWord(String word) {
        // If loading fails or the file has no non-empty lines, words stays empty and every later
        // call tries to load again.
        if (words.length == 0) {
            loadWords();
        }
        for (String w : words) {
            // Only the input is lowercased, so input "BadWord" matches an entry "badword", but an
            // entry containing uppercase letters never matches anything.
            if (word.toLowerCase().contains(w)) {
                return true;
            }
        }
        return false;
    }

    public final void loadWords() {
        try {
            InputStream is = BaseApplication.mContext.getAssets().open(StringDecoder.decode(new byte[]{}, new byte[]{}));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            LinkedList<String> list = new LinkedList<String>();
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }
            // words is replaced only after the whole file has been read, so an exception during
            // reading leaves the previous array in place.
            words = list.toArray(new String[list.size()]);

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
