/*
 * Provides static helpers for a stack-style blur of a Bitmap, turning a timestamp into a
 * relative-time label, and classifying strings as phone numbers, contact numbers or URL-like text.
 * The classifiers compare against prefixes, regex patterns and fragments produced by
 * StringDecoder. isUrlLike builds on isContactNumber and endsWithOrContains. The class holds no
 * state, so its methods can be called in any order.
 */
package app.util;

import app.StringDecoder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * AppUtils 程序的工具类:全局使用的工具方法均放置在这里
 */
public class AppUtils {

	/**
	 * True when the first occurrence of str sits exactly at the end of destination, or when str
	 * followed by a decoded suffix occurs somewhere after index 0. Because indexOf finds the first
	 * match, "abcab" with "ab" fails the end test, since index 0 is not 3.
	 */
	public static boolean endsWithOrContains(String destination, String str) {
		return (destination.indexOf(str) == (destination.length() - str
				.length()))
				|| (destination.indexOf(str + StringDecoder.decode(new byte[]{}, new byte[]{})) > 0);

	}

	/**
	 * 模糊一张图
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		// Blurs a mutable copy so the caller's bitmap is left unchanged. The copy is made before
		// the radius check, so an invalid radius still costs one copy.
		Bitmap _bitmap = bitmap.copy(bitmap.getConfig(), true);
		int redSum, greenSum, blueSum;
		int width, height;
		int idy;
		int[] sir;
		int p;

		// Any radius below 1 yields null, not the original or the copy.
		if (radius < 1) {
			return (null);
		}
		width = _bitmap.getWidth();
		height = _bitmap.getHeight();

		int[] pix = new int[width * height];

		_bitmap.getPixels(pix, 0, width, 0, 0, width, height);

		int wm = width - 1;
		int hm = height - 1;
		int wh = width * height;
		// div is the window width; radius 2 gives 5 taps.
		int div = radius + radius + 1;
		int stackpointer;
		int stackstart;
		int sp;
		int[] r = new int[wh];
		int[] g = new int[wh];
		int[] b = new int[wh];
		int rbs;

		int[] vmin = new int[Math.max(width, height)];

		// divsum becomes (radius+1)^2, the total of the triangular weights 1..radius+1..1; radius
		// 2 gives 9.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;

		// Lookup table that divides a weighted sum by divsum. The largest possible sum is
		// 255*divsum, so 256*divsum entries cover every index.
		int[] dv = new int[256 * divsum];
		for (int i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		// Circular buffer holding the RGB of the div pixels currently inside the window.
		int[][] stack = new int[div][3];
		int routsum, goutsum, boutsum;
		int rinsum, ginsum, binsum;
		int x, y, i;
		int yi = 0;
		// Horizontal pass: blurs each row into the r, g and b arrays and drops alpha for now.
		for (y = 0; y < height; y++) {
			redSum = greenSum = blueSum = 0;
			routsum = goutsum = boutsum = 0;
			rinsum = ginsum = binsum = 0;

			// Primes the window for x=0, clamping out-of-range columns to the row's first or last
			// pixel. Right-side taps (i>0) feed the in-sums, and the centre plus left taps feed
			// the out-sums.
			for (i = -radius; i <= radius; i++) {
				p = pix[yi + Math.min(wm, Math.max(i, 0))];
				sir = stack[i + radius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);
				rbs = radius + 1 - Math.abs(i);
				redSum += sir[0] * rbs;
				greenSum += sir[1] * rbs;
				blueSum += sir[2] * rbs;
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
			}
			// stackpointer marks the buffer slot of the window's centre pixel.
			stackpointer = radius;

			for (x = 0; x < width; x++, yi++) {
				// 将计算出的累加值赋于图片中相应的像素点
				r[yi] = dv[redSum];
				g[yi] = dv[greenSum];
				b[yi] = dv[blueSum];

				// 减去最后出去的信息，得到的结果是平均前的总和
				redSum -= routsum;
				greenSum -= goutsum;
				blueSum -= boutsum;

				// 获取最后一个入栈的在队列中的序号
				stackstart = stackpointer - radius + div;
				// 获得最后一个入栈相应的rgb，为下次循环做准备
				sir = stack[stackstart % div];

				// 减去最后一个对总和的贡献
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				// 第一行时缓存每列右侧边界内的采样位置
				if (y == 0) {
					// The clamped right-edge column depends only on x, so it is computed on the
					// first row and reused for every later row.
					vmin[x] = Math.min(x + radius + 1, wm);
				}

				// 查找并获取下一个入栈的像素点，并获取信息
				p = pix[y * width + vmin[x]];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);

				// 入栈操作
				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				redSum += rinsum;
				greenSum += ginsum;
				blueSum += binsum;

				// 循环加一
				stackpointer = (stackpointer + 1) % div;
				// 获取一个出栈像素，得到其对相应的累加的贡献
				sir = stack[(stackpointer) % div];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];
			}

		}

		// Vertical pass: blurs each column of r, g and b and writes the result back into pix.
		for (x = 0; x < width; x++) {
			redSum = greenSum = blueSum = 0;
			routsum = goutsum = boutsum = 0;
			rinsum = ginsum = binsum = 0;
			// sp starts radius rows above the top, so Math.max(0, sp) repeats row 0 for the
			// missing rows.
			sp = -radius * width;
			for (i = -radius; i <= radius; i++) {
				idy = Math.max(0, sp) + x;
				sir = stack[i + radius];
				sir[0] = r[idy];
				sir[1] = g[idy];
				sir[2] = b[idy];
				rbs = radius + 1 - Math.abs(i);
				redSum += r[idy] * rbs;
				greenSum += g[idy] * rbs;
				blueSum += b[idy] * rbs;
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}

				// Stops advancing once the bottom row is reached, so short images repeat their
				// last row instead of indexing past the array.
				if (i < hm) {
					sp += width;
				}
			}
			stackpointer = radius;
			for (y = 0, p = x; y < height; y++, p += width) {
				// Keeps each pixel's original alpha byte and replaces only RGB.
				pix[p] = (0xff000000 & pix[p]) | (dv[redSum] << 16)
						| (dv[greenSum] << 8) | dv[blueSum];

				redSum -= routsum;
				greenSum -= goutsum;
				blueSum -= boutsum;
				stackstart = stackpointer - radius + div;
				sir = stack[stackstart % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];
				if (x == 0) {
					// Stored already multiplied by width, so idy is a direct index into r, g and
					// b.
					vmin[y] = Math.min(y + radius + 1, hm) * width;
				}
				idy = x + vmin[y];
				sir[0] = r[idy];
				sir[1] = g[idy];
				sir[2] = b[idy];
				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];
				redSum += rinsum;
				greenSum += ginsum;
				blueSum += binsum;
				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];
				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];
				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];
			}

		}
		_bitmap.setPixels(pix, 0, width, 0, 0, width, height);
		return (_bitmap);
	}

	/**
	 * 格式化
	 */
	public static String formatTimestamp(long timeStamp) {
		// Current time, yesterday and the day before are all formatted with the same decoded
		// pattern. The substring(0, 10) calls assume it yields at least 10 characters.
		SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
		String currTime = sdf.format(new Date()).toString();
		String timeStampDateTime = sdf.format(timeStamp);
		// 昨天的时间
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		String yesturdayDateTime = sdf.format(calendar.getTime()).toString();
		// 前天的时间
		calendar.add(Calendar.DATE, -1);
		String daybeforeYesturdyDateTime = sdf.format(calendar.getTime())
				.toString();
		String timeLag = null;
		try {
			// Formatting and then parsing truncates both instants to the pattern's precision
			// before they are subtracted.
			Date sdfTimeStamp = sdf.parse(timeStampDateTime);
			Date sdfCurrTime = sdf.parse(currTime);
			long lag = sdfCurrTime.getTime() - sdfTimeStamp.getTime();
			long minLag = lag / (1000 * 60);
			// Calendar-day checks come before the minute checks, so a time ten minutes before
			// midnight gets the yesterday label.
			if (timeStampDateTime.substring(0, 10).equals(
					yesturdayDateTime.substring(0, 10))) {
				timeLag = StringDecoder.decode(new byte[]{}, new byte[]{});
			} else if (timeStampDateTime.substring(0, 10).equals(
					daybeforeYesturdyDateTime.substring(0, 10))) {
				timeLag = StringDecoder.decode(new byte[]{}, new byte[]{});
			} else if (minLag <= 0) {
				timeLag = StringDecoder.decode(new byte[]{}, new byte[]{});
			} else if (minLag < 60 && minLag > 0) {
				timeLag = Math.round((float) (minLag)) + StringDecoder.decode(new byte[]{}, new byte[]{});
			} else if (minLag >= 60 && minLag < (60 * 24)) {
				// Lags from 60 to 1439 minutes are shown as whole hours; 125 minutes gives 2.
				long hours = minLag / 60;
				timeLag = Math.round((float) (hours)) + StringDecoder.decode(new byte[]{}, new byte[]{});
			} else {
				// Anything older, or dated before the day before yesterday, falls back to the
				// first 10 characters of the formatted date.
				timeLag = timeStampDateTime.substring(0, 10);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns an empty string, never null.
			timeLag = "";
		}
		return timeLag;
	}

	public static boolean isMobileNumber(String str) {
		// TextUtils.isEmpty also rejects null. Both regexes must match the whole string, not a
		// part of it.
		if (!TextUtils.isEmpty(str)&&str.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
			if (str.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))){
				return true;
			}
			
		}
		return false;

	}
	
	public static boolean isContactNumber(String str) {
		if (!TextUtils.isEmpty(str)&&str.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
			// Accepts either full-string pattern, or the presence of any of three decoded
			// fragments.
			if (str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
					|| str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
					|| str.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))|| str.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
					|| str.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))){
				return true;
			}
			
		}
		return false;

	}

	public static boolean isUrlLike(String url){
		// 含有任一排除片段时直接判定为否
		if (!url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))&&!url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))){
			// Contact numbers count as URL-like even without the URL prefix.
			if (isContactNumber(url)){
				return true;
			}
			if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
				// Some markers must appear after index 0 (>0), while others may appear anywhere
				// (>=0).
				if (url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						endsWithOrContains(url, StringDecoder.decode(new byte[]{}, new byte[]{}))||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) >= 0 ||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) >= 0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) >= 0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0||
						url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))>0){
					return true;
				}
			}
		}
		
		return false;
		
	}

}
