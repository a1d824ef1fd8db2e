/*
 * Reads an m3u8 playlist line by line, appends its entries to the caller's list and returns a
 * value taken from tag lines. Lines with one decoded prefix are never listed; those that also have
 * a second prefix are matched against a decoded pattern, keeping group 1. Other non-empty lines
 * with any of four prefixes are added trimmed; the rest become absolute paths under the playlist's
 * directory.
 */
package app.m3u8;

import app.StringDecoder;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 m3u8 文件
 */
public class M3u8Parser {

    /**
     * 逐行读取m3u8文件，将各行路径加入列表，并返回从头部行中匹配到的内容
     */
    public static String parseM3u8List(List<String> allLine, File m3u8File) throws IOException {
        //开始读取m3u8文件内容
        InputStreamReader m3u8FileIsr = new InputStreamReader(new FileInputStream(m3u8File));
        BufferedReader m3u8Br = new BufferedReader(m3u8FileIsr);
        String line;
        // Stays null when no tag line matches; a later match overwrites an earlier one.
        String matchedValue = null;
        while ((line = m3u8Br.readLine()) != null) {
            //分别处理m3u8中的每一行
            if (line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // 这类行不加入列表，只从中提取匹配的分组
                if (line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Matcher matcher = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{})).matcher(line);
                    if (matcher.find()) {
                        matchedValue = matcher.group(1);
                    }
                }
            } else if (!TextUtils.isEmpty(line)) {
                if (line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || line.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // 以这些前缀开头的行原样加入列表
                    allLine.add(line.trim());
                } else {
                    // 其余行按m3u8文件所在目录拼接为绝对路径
                    if (line.trim().length() > 0) {
                        // A playlist at /cache/v/index.m3u8 with the line seg0.ts adds
                        // /cache/v/seg0.ts.
                        String cachePath = new File(m3u8File.getParentFile(), line.trim()).getAbsolutePath();
                        allLine.add(cachePath);
                    }
                }
            }
        }
        m3u8Br.close();
        return matchedValue;
    }

}
