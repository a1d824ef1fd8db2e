package app.util2;

import app.StringDecoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CjkUtils {
    /**
     * Returns the first match of the pattern in the given string, or the string itself when nothing matches.
     */
    public static String extractFirstMatch(String m) {
        Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Matcher mr = pattern.matcher(m);
        if (mr.find()) {
            return mr.group();
        } else
            return m;
    }

    /**
     * Detect character in CJK unicode blocks.
     *
     * @return whether it's in specific CJK blocks.
     */
    public static boolean isCjkChar(char c) {
        final Character.UnicodeBlock uni = Character.UnicodeBlock.of(c);
        return (uni == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (uni == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (uni == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (uni == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || (uni == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (uni == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
                || (uni == Character.UnicodeBlock.GENERAL_PUNCTUATION); // 常规标点
    }

    /**
     * Detect if string contains CJK characters.
     *
     * @return whether the string contains CJK character.
     */
    public static boolean containsCjk(String s) {
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (CjkUtils.isCjkChar(ch[i])) return true;
        }
        return false;
    }
}
