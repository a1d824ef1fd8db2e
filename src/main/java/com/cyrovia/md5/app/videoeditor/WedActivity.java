/*
 * Extends NImg2VideoActivity so that, when an output is ready, onOutputReady runs a full-clip
 * command that combines the processed file with the audio file at audioPath5 into a new output
 * path. That audio file sits in the app's external music directory under a name built from an
 * intent extra. If it already exists, its path is used directly. Otherwise mergeInputs downloads
 * each URL in audioArr concurrently on the io scheduler, merges the downloads into that file, and
 * sets audioPath5 on the main thread.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;
import app.util2.HttpUtils;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class WedActivity extends NImg2VideoActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public File outputFile;
    public String name;
    /**
     * Each entry is a URL that getMusicFile downloads; mergeInputs makes one download stream per
     * entry.
     */
    public String[] audioArr = {};
    public String audioPath5 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The merged audio is kept under a name built from the extra, so a later launch with the
        // same name skips downloading and merging.
        outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), name + StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!outputFile.exists()) {
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(name)) {
                audioArr = new String[]{};
            }
            // mergeInputs returns before the merge finishes; audioPath5 changes only when the
            // merged file arrives on the main thread.
            mergeInputs();
        } else {
            audioPath5 = outputFile.getAbsolutePath();
        }

    }

    @Override
    public void onOutputReady(String processingFile, Bundle bundle) {
        // The input video and audio paths go into the caller's bundle before the command runs; the
        // output path and integer result are added after it returns.
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), processingFile);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), audioPath5);
        final String targetPath = PathUtils.newOutputPath();
        final String[] command = MediaCommandBuilder.buildFullClipCommand(processingFile, audioPath5, targetPath);
        final int result = CommandRunner.execute(command);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), targetPath);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
    }

    public final File getMusicFile(String audioUrl) throws Exception {
        final File musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!musicDir.exists()) musicDir.mkdirs();
        // The local name is the URL's tail starting at the last occurrence of the decoded
        // separator, and it includes that separator; if the separator is absent, lastIndexOf gives
        // -1 and substring throws StringIndexOutOfBoundsException.
        File audioFile = HttpUtils.downloadFile(audioUrl,
                musicDir.getAbsolutePath(), audioUrl.substring(audioUrl.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))));
        // A null from downloadFile becomes an exception, which in mergeInputs fails the whole zip.
        if (audioFile == null) {
            throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return audioFile;
    }

    public final void mergeInputs() {
        List<Observable<File>> list = new LinkedList<>();
        for (String path : audioArr) {
            // subscribeOn(Schedulers.io()) on each inner stream lets the downloads run
            // concurrently instead of one after another.
            list.add(Observable.just(path).map(this::resolveFile).subscribeOn(Schedulers.io()));
        }

        // 所有文件就绪后合并为一个文件，文件缺失或不超过 10KB 时报错
        Observable.zip(list, objects -> {
            File[] files = new File[objects.length];
            for (int i = 0; i < objects.length; i++) {
                File file = (File) objects[i];
                files[i] = file;
                // 10 * 1024 is 10240 bytes, so a file of exactly 10240 bytes is rejected too.
                if (!file.exists() || (file.length() <= 10 * 1024)) {
                    throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            // Files are passed in audioArr order, because zip delivers results in source order,
            // not completion order.
            FileUtils.mergeFiles(files, outputFile.getAbsolutePath());
            return outputFile;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> setOutputPath(file), error -> {
                    Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    error.printStackTrace();
                });

    }

    private File resolveFile(String path) throws Exception {
        return getMusicFile(path);
    }

    private void setOutputPath(File file) throws Exception {
        audioPath5 = file.getAbsolutePath();
    }
}
