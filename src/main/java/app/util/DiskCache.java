/*
 * Stores strings as files in a cache directory, with an optional expiry written as a text prefix
 * on the content. CacheEntryCodec builds and parses that prefix. LruFileCache maps each key to a
 * file, tracks total size, file count and last-use time, and deletes the least recently used files
 * when a limit is exceeded. DiskCache instances are shared per directory and process through a
 * static map. getString, putString and remove all go through LruFileCache so its counters follow
 * the files.
 */
package app.util;

import app.StringDecoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
	
	/**
	 * 封装缓存对象的编码解码
	 */
	public static class CacheEntryCodec {
		
		/**
		 * 将原字符串编码为指定超时时间的字符串
		 */
		public static String encodeEntry(int ttl, String str) {
			return buildEntry(ttl, str);
		}
		
		/**
		 * 是否过期
		 */
		public static boolean isExpired(String entry) {
			return isExpiredString(entry);
		}
		
		/**
		 * 从编码的字符串中提取原字符串
		 */
		public static String decodeEntry(String content) {
			return stripTimestamp(content);
		}		
		
		/**
		 * Returns the content unchanged when it lacks a valid prefix; otherwise drops everything
		 * up to and including the first space, which ends the prefix.
		 */
		public static String stripTimestamp(String content) {
			if (content == null || !isValidEntry(content.getBytes())) {
				return content;
			}
			return content.substring(content.indexOf(' ') + 1, content.length());
		}		
		
		/**
		 * Copies bytes from..to-1 into a new array. If to runs past the end of original, the tail
		 * of the copy stays zero; to below from throws.
		 */
		public static byte[] copyRange(byte[] original, int from, int to) {
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from
						+ StringDecoder.decode(new byte[]{}, new byte[]{}) + to);
			byte[] copy = new byte[newLength];
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}

		/**
		 * 编码的字符串前缀: 补齐到13位的当前时间, 之后是字符串生存时间(ttl 秒)和一个空格
		 */
		public static String timestampPrefix(int ttl) {
			String timestamp = "" + System.currentTimeMillis();
			while (timestamp.length() < 13) {
				timestamp = StringDecoder.decode(new byte[]{}, new byte[]{}) + timestamp;
			}
			return timestamp + StringDecoder.decode(new byte[]{}, new byte[]{}) + ttl + " ";
		}

		/**
		 * Returns {timestamp, ttl} as strings: bytes 0 to 12, and bytes 14 up to the first space.
		 * For example, a valid entry whose first space is at index 16 yields a two-character ttl
		 * from bytes 14 and 15. An invalid entry gives null.
		 */
		public static String[] splitEntry(byte[] content) {
			if (isValidEntry(content)) {
				String ts = new String(copyRange(content, 0, 13));
				String ttl = new String(copyRange(content, 14,
						indexOf(content, ' ')));
				return new String[] { ts, ttl };
			}
			return null;
		}

		/**
		 * A valid entry is longer than 15 bytes, has '-' at index 13 and its first space after
		 * index 14, so at least one ttl byte lies between the dash and the space.
		 */
		public static boolean isValidEntry(byte[] content) {
			return content != null && content.length > 15 && content[13] == '-'
					&& indexOf(content, ' ') > 14;
		}

		public static int indexOf(byte[] content, char val) {
			for (int i = 0; i < content.length; ++i) {
				if (content[i] == val) {
					return i;
				}
			}
			return -1;
		}


		public static boolean isExpiredString(String content) {
			return isExpiredBytes(content.getBytes());
		}

		public static boolean isExpiredBytes(byte[] content) {
			long ts = 0;
			long ttl = 0;
			String[] parts = splitEntry(content);
			if (parts != null && parts.length == 2) {
				String tsStr = parts[0];
				while (tsStr.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
					tsStr = tsStr.substring(1, tsStr.length());
				}
				// Leading copies of a decoded string are stripped before parsing; a non-numeric
				// field here throws NumberFormatException.
				ts = Long.valueOf(tsStr);
				ttl = Long.valueOf(parts[1]);
				long now = System.currentTimeMillis();
				// ttl is in seconds and the timestamp in milliseconds: with ttl 60 stored at time
				// T, the entry expires once now passes T + 60000. Entries without a valid prefix
				// never count as expired.
				if (now > ts + ttl * 1000) {
					return true;
				}
				return false;
			}
			return false;
		}

		public static String buildEntry(int ttl, String content) {
			return timestampPrefix(ttl) + content;
		}
	}
	
	/**
	 * The counters are atomics and fileTimes is a synchronized map because scanDirectory fills
	 * them from another thread while callers may already be adding or removing files.
	 */
	public class LruFileCache {

		public final long maxSize;
		public final int maxCount;
		public File directory;
		public final AtomicLong currentSize;
		public final AtomicInteger fileCount;
		public final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());

		public LruFileCache(File directory, long maxSize, int maxCount) {

            this.directory = directory;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			this.currentSize = new AtomicLong();
			this.fileCount = new AtomicInteger();
			scanDirectory();
		}

		/**
		 * 扫描缓存目录，计算总的缓存文件大小和文件数
		 */
		public final void scanDirectory() {
			// The scan runs on its own thread, so currentSize and fileCount read as zero until it
			// finishes. Eviction before then sees only files touched or added since.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = directory.listFiles();
					if (files == null) {
						return;
					}
					int size = 0;
					int count = 0;
					for (File cachedFile : files) {
						size += sizeOf(cachedFile);
						count += 1;
						fileTimes.put(cachedFile, cachedFile.lastModified());
					}
					currentSize.set(size);
					fileCount.set(count);
				}
			}).start();
		}

		/**
		 * 文件大小
		 */
		public final long sizeOf(File file) {
			return file.length();
		}

		/**
		 * 更新最后访问的文件时间
		 */
		public final File touch(String key) {
			File file = fileFor(key);
			long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			fileTimes.put(file, currentTime);
			return file;
		}

		/**
		 * 获取key 的缓存文件
		 */
		public final File fileFor(String key) {
			// The file name is the decimal hashCode of the key, so two keys with equal hash codes
			// share one file.
			return new File(directory, "" + key.hashCode());
		}

		/**
		 * 添加缓存文件，更新当前缓存文件总大小以及文件个数
		 */
		public final void addFile(File file) {
			// The count limit is enforced first. For maxCount 3 with 3 files tracked, one file is
			// evicted and the count drops to 2 before this file is counted. Files are then evicted
			// until the new file's size fits under maxSize.
			int curCount = fileCount.get();
			while (curCount + 1 > maxCount) {
				long size = evictOldest();
				currentSize.addAndGet(-size);
				curCount = fileCount.addAndGet(-1);
			}
			fileCount.addAndGet(1);
			long fileSize = sizeOf(file);
			long curSize = currentSize.get();
			while (curSize + fileSize > maxSize) {
				long size = evictOldest();
				curSize = currentSize.addAndGet(-size);
			}
			currentSize.addAndGet(fileSize);
			long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			fileTimes.put(file, currentTime);
		}

		/**
		 * 删除key 对应的缓存
		 */
		public final boolean deleteKey(String key) {
			File file = touch(key);
			long size = sizeOf(file);
			boolean deleted = file.delete();
			if (deleted) {
				fileTimes.remove(file);
				currentSize.addAndGet(-size);
				fileCount.addAndGet(-1);
			}
			return deleted;
		}

		/**
		 * 删除最老的文件
		 */
		public final long evictOldest() {
			if (fileTimes.isEmpty()) {
				return 0;
			}
			Set<Map.Entry<File, Long>> entrySet = fileTimes.entrySet();
			File oldestFile = null;
			Long oldestTime = null;
			// Iterating a synchronized map's view requires holding the map's lock, which this
			// block provides; the isEmpty check above returns 0 without scanning.
			synchronized (fileTimes) {
				for (Map.Entry<File, Long> entry : entrySet) {
					if (oldestFile == null) {
						oldestFile = entry.getKey();
						oldestTime = entry.getValue();
						continue;
					}
					Long curTime = entry.getValue();
					if (curTime < oldestTime) {
						oldestFile = entry.getKey();
						oldestTime = curTime;
					}
				}
			}
			long size = sizeOf(oldestFile);
			// The entry is dropped if the file is gone either way. The size, read before deletion,
			// is returned even if delete fails, and callers subtract it from currentSize.
			if (oldestFile.delete() || !oldestFile.exists()) {
				fileTimes.remove(oldestFile);
			}
			return size;
		}
		
	}

	/**
	 * Keyed by absolute directory path plus a suffix holding the process id, so each process gets
	 * its own instance per directory.
	 */
	public static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();

    public LruFileCache lruCache;

    public DiskCache(File directory, long maxSize, int maxCount) {

        // The directory is created first because LruFileCache scans it as soon as it is
        // constructed.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        lruCache = new LruFileCache(directory, maxSize, maxCount);
    }

    public static DiskCache getDiskCache(Context ctx) {

		return getNamedDiskCache(ctx, StringDecoder.decode(new byte[]{}, new byte[]{}));
	}

	public static DiskCache getNamedDiskCache(Context context, String dirName) {

		File cacheDir = new File(context.getCacheDir(), dirName);

		// Named caches are capped at 30000000 bytes, with Integer.MAX_VALUE as the file count
		// limit.
		return getDiskCacheForDir(cacheDir, 30000000, Integer.MAX_VALUE);
	}

	public static DiskCache getDiskCacheForDir(File cachePath, long maxSize, int maxCount) {
		String name = cachePath.getAbsoluteFile() + processSuffix();
		DiskCache cache = instances.get(name);
		if (cache == null) {
			cache = new DiskCache(cachePath, maxSize, maxCount);
			name = cachePath.getAbsolutePath() + processSuffix();
			instances.put(name, cache);
		}
		return cache;
	}

	public static String processSuffix() {
		return StringDecoder.decode(new byte[]{}, new byte[]{}) + android.os.Process.myPid();
	}
	
	/**
	 * 获取key 对应的字符串，已过期的缓存会被删除
	 */
	public String getString(String key) {

        String content = null;
        // touch marks the key as recently used before the read, so reads also keep a file from
        // being evicted.
        File file = lruCache.touch(key);
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));

			String line;
			StringBuilder builder = new StringBuilder();
			// readLine drops line terminators and they are not re-added, so multi-line data comes
			// back joined on one line.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			content = builder.toString();
			
			// An expired entry is deleted and treated as missing.
			if(CacheEntryCodec.isExpired(content))
			{
				remove(key);
				return null;
			}
			
			content = CacheEntryCodec.decodeEntry(content);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			//if content is not a valid entry we return the content as is.
		}
		return content;	
		
	}

	/**
	 * 设置key 对应字符串，字符串不过期
	 */
	public void putString(String key, String data) {
        File file = lruCache.fileFor(key);
		BufferedWriter bos = null;
		try {
			bos = new BufferedWriter(new FileWriter(file), 1024);
			bos.write(data);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Runs in finally, so the file is counted and the limits are enforced even when the
			// write failed.
			lruCache.addFile(file);
		}
	}
	
	/**
	 * 设置key 对应的字符串，指定过期时间
	 */
	public void putStringWithExpiry(String key, String data, int ttl) {
		// The ttl prefix is stored as part of the data; getString later checks it and strips it.
		putString(key, CacheEntryCodec.encodeEntry(ttl, data));
	}
	
	public boolean remove(String key) {

		return lruCache.deleteKey(key);
	}

}
