package app.media.ffmpeg;

import app.StringDecoder;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathUtils {
    public static final String fileTag = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final Object LOCK = new Object();

    public static final String moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String rootDir = moviesDir;
    public static String tempName = "";
    public static String tempSuffix = "";

    public static String createUniqueFile(String dirName, String fileName) {
        synchronized (LOCK) {
            File folder = new File(dirName);
            if (!folder.exists()) { //如果文件夹不存在
                folder.mkdirs(); //创建文件夹
            }

            String dirPath;
            if (!dirName.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                dirPath = dirName + StringDecoder.decode(new byte[]{}, new byte[]{});
            } else {
                dirPath = dirName;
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

            String filePath = dirPath + fileName;
            File videoFile = new File(filePath);
            if (!videoFile.exists()) {
                try {
                    videoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return filePath;
        }
    }


    public static String newNamedPath(String fileName) {
        return createUniqueFile(rootDir, fileName);
    }

    public static String newTempPath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String newVideoPath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String newAudioPath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String newImagePath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String newOutputPath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String newCachePath() {
        return createUniqueFile(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

// 递归删除
    public static boolean deleteRecursively(File dir) {
//如果是一个目录
        if (dir.isDirectory()) {
//获取目录下所有文件
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
//递归删除目录下每一个文件
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
//若是一个文件直接删除
        return dir.delete();
    }

    public static String getFileExtension(String fullName) {
        if (fullName == null) return "";
        int dotIndex = fullName.lastIndexOf(46);
        return dotIndex > -1 ? fullName.substring(dotIndex + 1) : "";
    }

    public static String getRootDir() {
        File root = new File(rootDir);
        if (!root.exists() && !root.mkdir()) {
            rootDir = moviesDir;
            if (!root.exists()) {
                root.mkdir();
            }
        }
        return rootDir;
    }
}
