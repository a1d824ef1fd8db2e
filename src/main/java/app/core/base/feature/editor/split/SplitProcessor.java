package app.core.base.feature.editor.split;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;

import android.os.Bundle;
import android.util.Log;

import com.cyrovia.md5.APP;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SplitProcessor {
    public File outputFile;

    public void splitAndMerge(Bundle bundle) {
        String videoPath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        boolean forceWatermark = bundle.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        //按视频尺寸生成素材文件，已存在则不再生成
        if (forceWatermark){
            int[] sizes = MediaCommandBuilder.getVideoSize(videoPath);
            outputFile = new File(PathUtils.getRootDir(), StringDecoder.decode(new byte[]{}, new byte[]{})+sizes[ 0 ] +sizes[ 1 ]+StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!outputFile.exists() || outputFile.length() <= 0) {
                String[] command = MediaCommandBuilder.buildSubtitleCommand(sizes[ 0 ] + "", sizes[ 1 ]+ "", outputFile.getPath());
                CommandRunner.execute(command);
            }
        }

        int windows = bundle.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 3);
        int fps = MediaCommandBuilder.getFrameRate(videoPath);

        File rootDir = APP.context.getExternalCacheDir();
        File cacheDir = new File(rootDir, Math.abs(videoPath.hashCode()) + "");
        try {

            if (cacheDir.exists()) {
                PathUtils.deleteRecursively(cacheDir);
                cacheDir.mkdirs();
            } else {
                cacheDir.mkdirs();
            }

            //导出所有帧图片
            String[] command = MediaCommandBuilder.buildNumberedFramesCommand(videoPath, cacheDir.getPath(), fps);
            int response = CommandRunner.execute(command);
            if (response == 0) {

                List<File> files = new ArrayList<>();
                for (File file : cacheDir.listFiles()) {
                    files.add(file);
                }

                //按文件在目录中的文件名排序
                Collections.sort(files, (p1, p2) ->
                        p1.getName().compareTo(p2.getName())
                );

                //每两秒的帧内，删掉前一个窗口内的帧，并在后一个窗口内复制帧补足
                int front = new Random().nextInt(fps - windows);
                int end = front + fps;
                int fixing = end;
                for (int i = 0; i < files.size(); i++){
                    int ii = i % (fps * 2);
                    if(ii >= front && ii < front + windows){
                        files.get(i).delete();
                    }else if(ii >= end && ii < end + windows){
                        fixing = ii == end ? i : fixing;
                        File f = files.get(fixing);
                        FileUtils.copyFile(forceWatermark ? outputFile : f, new File(f.getParent(), f.getName().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + i + StringDecoder.decode(new byte[]{}, new byte[]{}))));
                    }
                }

                files.clear();
                for (File file : cacheDir.listFiles()) {
                    files.add(file);
                }

                //按文件在目录中的文件名排序
                Collections.sort(files, (p1, p2) ->
                        p1.getName().compareTo(p2.getName())
                );

                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    file.renameTo(new File(file.getParent(), StringDecoder.decode(new byte[]{}, new byte[]{}) + new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(i + 1) + StringDecoder.decode(new byte[]{}, new byte[]{})));
                }

                String render = PathUtils.newOutputPath();
                String tempo = MediaCommandBuilder.buildTempoFilter(cacheDir.getPath(), render, fps);

                CommandRunner.execute(tempo);
                String output = PathUtils.newOutputPath();
                command = MediaCommandBuilder.buildFullClipCommand(render, videoPath, output);

                CommandRunner.execute(command);
                new File(render).delete();

                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), output);
            } else if (response == 255) {
                Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PathUtils.deleteRecursively(cacheDir);
        }
    }
}
