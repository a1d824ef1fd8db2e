package app.media.ffmpeg;

import app.StringDecoder;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MediaFileHelper {
    public static final Object LOCK = new Object();

    public static String writeListToCacheFile(Context context, List<String> urlList) {
        File cacheFile = new File(context.getExternalCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String content = "";
        for (String data : urlList) {
            content += StringDecoder.decode(new byte[]{}, new byte[]{}) + data + "\n";
        }
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile(); // 创建文件
                RandomAccessFile randomFile = new RandomAccessFile(cacheFile, StringDecoder.decode(new byte[]{}, new byte[]{}));
                long fileLength = cacheFile.length();
                randomFile.seek(fileLength);
                randomFile.write(content.getBytes());
                randomFile.close();
                return cacheFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            cacheFile.delete();
            return writeListToCacheFile(context, urlList);
        }
    }

    public static File createMovieFile(String fileName) {

        File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File saveDir = new File(picture, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String date = format.format(new Date(System.currentTimeMillis()));

        if (!fileName.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            fileName = date + StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName;
        } else {
            fileName = date + fileName;
        }

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File videoFile = new File(saveDir, fileName);

        return videoFile;
    }
}
