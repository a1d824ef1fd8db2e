package app.media.ffmpeg;

import app.StringDecoder;
import app.util2.AppSignature;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;

import android.annotation.SuppressLint;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds command argument arrays for media operations and reads basic media properties.
 */
public class MediaCommandBuilder {

    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String[] buildExtractFrameCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildThumbnailCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildExtractFrameCommandWithFps(String inputPath, String fps, String frameName, String outputDir) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + fps);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(frameName);
        commands.add(outputDir);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildAudioEncodeCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        addDurationArg(inputPath, commands);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildVideoMuteCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildAudioTrimCommand(String inputPath, String outputPath) {
        String silenceDuration = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}));

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(silenceDuration);
        addDurationArg(inputPath, commands);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildAudioFadeCommand(String inputPath, String outputPath) {
        String audioFilter = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}));

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(audioFilter);
        addDurationArg(inputPath, commands);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildAudioMixCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        addDurationArg(inputPath, commands);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildAudioExtractCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        addDurationArg(inputPath, commands);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static void addDurationArg(String inputPath, List<String> args) {
        long durationMs = getDurationMillis(inputPath);
        args.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        args.add(String.valueOf(durationMs));
    }

    public static String detectAudioCodec(String inputPath) {
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(inputPath);

            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

                if (mimeType.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return mimeType.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasAudioTrack(String inputPath) {
        try {
            MediaMetadataRetriever reader = new MediaMetadataRetriever();
            reader.setDataSource(inputPath);
            String value = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            reader.release();
            return StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasVideoTrack(String inputPath) {
        try {
            MediaMetadataRetriever reader = new MediaMetadataRetriever();
            reader.setDataSource(inputPath);
            String value = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            reader.release();
            return StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String[] buildMp4Command(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildConcatCommand(ArrayList<String> inputPaths, String outputPath, int[] videoSize) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));

        for (String path : inputPaths) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(path);
        }

        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));

        StringBuilder filterBuilder = new StringBuilder();
        for (int i = 0; i < inputPaths.size(); i++) {
            filterBuilder.append(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), i, videoSize[0], videoSize[1], videoSize[0], videoSize[1], i));
        }
        for (int i = 0; i < inputPaths.size(); i++) {
            filterBuilder.append(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), i, i));
        }
        filterBuilder.append(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPaths.size()));

        commands.add(filterBuilder.toString());
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildVideoCopyCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildPaletteCommand(String inputPath, String palettePath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + palettePath);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildGifCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String buildTempoFilter(String inputPath, String outputPath, float scale) {
        if (inputPath.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            inputPath = inputPath.substring(0, inputPath.length() - 1);
        }

        String template = StringDecoder.decode(new byte[]{}, new byte[]{});
        return String.format(template, scale, inputPath, outputPath)
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String[] buildSimpleCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String buildTempoFilterWithIndex(String inputPath, String outputPath, float scale, int index) {
        if (inputPath.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            inputPath = inputPath.substring(0, inputPath.length() - 1);
        }

        String template = StringDecoder.decode(new byte[]{}, new byte[]{});
        return String.format(template, scale, inputPath, index, outputPath)
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String[] buildOverlayPositionCommand(String inputPath, String overlayPath, int x, int y, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(overlayPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), x, y));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildReverseCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildMetadataCommand(String inputPath, String title, String author, String album, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + album + StringDecoder.decode(new byte[]{}, new byte[]{}) + title + StringDecoder.decode(new byte[]{}, new byte[]{}) + author + StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildSubtitleCommand(String inputPath, String subtitlePath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + inputPath + StringDecoder.decode(new byte[]{}, new byte[]{}) + subtitlePath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildArgsFromFormat(String inputPath, String outputPath, float scale, int index) {
        String template = StringDecoder.decode(new byte[]{}, new byte[]{});
        String[] args = String.format(template, inputPath.replace(" ", "\u0000"), scale, index,
                outputPath.replace(" ", "\u0000")).split(" ");
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].replace("\u0000", " ");
        }
        return args;
    }

    public static String[] buildOverlayCommand(String videoPath, String outputPath, String textOverlay) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + textOverlay);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildSegmentCommand(String inputPath,
                                               String outputPrefix,
                                               int videoWidth,
                                               int videoHeight,
                                               List<String> overlays,
                                               int segmentLength,
                                               float duration) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        if (!TextUtils.isEmpty(outputPrefix)) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(outputPrefix);
        }
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String template = StringDecoder.decode(new byte[]{}, new byte[]{});
        commands.add(String.format(template, videoWidth, videoHeight));
        int index;
        for (index = 0; index < overlays.size(); ++index) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(index * segmentLength + "");
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // the last segment takes the remaining duration
            if (index == overlays.size() - 1) {
                commands.add((int) (duration - segmentLength * index) + "");
            } else {
                commands.add(segmentLength + "");
            }
            commands.add(overlays.get(index));
        }

        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildColorAdjustCommand(String inputPath, String outputPath, int brightness, int contrast) {
        brightness -= 100;
        contrast -= 100;

        String filterParams = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), brightness, contrast);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(filterParams);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildFilterChainCommand(String inputPath, String filterChain, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(filterChain);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildCropCommand(String inputPath, String outputPath, int startX, int endX) {
        String cropFilter = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), startX, endX, startX, startX);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(cropFilter);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildWatermarkCommand(String inputPath, String textOverlay, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + textOverlay);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildImageOverlayCommand(String videoPath, String imagePath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(imagePath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildZoomCommand(String inputPath, String outputPath, float ratio, int x, int y, int targetW, int targetH) {
        DecimalFormat df = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String xVal = df.format(1 / ratio);
        String yVal = df.format(ratio);
        String zoomFilter = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), x, y, targetW, targetH, xVal, yVal);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(zoomFilter);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildTempoCommand(String inputPath, String outputPath, float tempo) {
        DecimalFormat df = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String xVal = df.format(1 / tempo);
        String yVal = df.format(tempo);
        String tempoFilter = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), xVal, yVal);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(tempoFilter);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildVideoEncodeCommand(String inputPath, int width, int height, int bitrate, float rotation, float alpha, boolean volume, String bitrateStr, String outputPath, boolean withAudio) {
        String sizeParam = String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, new byte[]{}), width, height);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(rotation + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(alpha + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (withAudio) {
            sizeParam += StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        if (volume) {
            if (!TextUtils.isEmpty(bitrateStr) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(bitrateStr)) {
                commands.add(sizeParam + StringDecoder.decode(new byte[]{}, new byte[]{}) + bitrateStr);
            } else {
                commands.add(sizeParam + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            if (!TextUtils.isEmpty(bitrateStr) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(bitrateStr)) {
                commands.add(sizeParam + StringDecoder.decode(new byte[]{}, new byte[]{}) + bitrateStr);
            } else {
                commands.add(sizeParam + "");
            }
        }
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.valueOf(bitrate));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildJoinedCommand(String[] inputFiles, String outputPath) {
        String entries = StringDecoder.decode(new byte[]{}, new byte[]{});
        for (int i = 0; i < inputFiles.length - 1; i++) {
            entries += inputFiles[i];
            entries += StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        entries += inputFiles[inputFiles.length - 1];
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(entries);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    @SuppressLint("DefaultLocale")
    public static String[] buildResizeCommand(String inputPath, int width, int height, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(width + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(height + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildTransformCommand(String inputPath, int width, int height, int bitrate, float xRatio, float yRatio, boolean isFlip, String outputPath) {
        String transposeFilter = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                width, height);

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(xRatio + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(yRatio + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (isFlip) {
            commands.add(transposeFilter + StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            commands.add(transposeFilter + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.valueOf(bitrate));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildSimpleFilterCommand(String inputPath, String outputPath, String filter) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + filter);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildDenoiseCommand(String inputPath, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add("-y");
        commands.add("-i");
        commands.add(inputPath);
        commands.add("-vf");
        commands.add("hqdn3d");
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildLetterboxCommand(String inputPath, String outputPath, int originalWidth, int originalHeight, int targetWidth, int targetHeight) {
        List<String> commands = new ArrayList<>();

        targetWidth = (targetWidth / 2) * 2;
        targetHeight = (targetHeight / 2) * 2;

        float ratio;
        int offsetX = 0;
        int offsetY = 0;

        // offsets that center the scaled picture inside the target frame
        if ((targetWidth * 1.0f / originalWidth) > (targetHeight * 1.0f / originalHeight)) {
            ratio = targetHeight * 1.0f / originalHeight;
            offsetX = (int) ((targetWidth - originalWidth * ratio) / 2);
        } else {
            ratio = targetWidth * 1.0f / originalWidth;
            offsetY = (int) ((targetHeight - originalHeight * ratio) / 2);
        }

        String pipelineConfig = String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, new byte[]{}), originalWidth, originalHeight, targetWidth, targetHeight, offsetX, offsetY);

        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(pipelineConfig);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildVolumeCommand(String videoPath, float videoVolume, float audioVolume, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoVolume + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(audioVolume + "");
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildClipCommand(String videoPath, String audioPath, float startTime, float duration, String outputPath) {
        if (duration <= 0) {
            return null;
        }

        MediaMetadataRetriever reader = new MediaMetadataRetriever();
        reader.setDataSource(videoPath);
        String hasAudio = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        String durationStr = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { reader.release(); } catch (Exception ignored) { }

        reader = new MediaMetadataRetriever();
        reader.setDataSource(audioPath);
        String audioPathHasAudio = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try { reader.release(); } catch (Exception ignored) { }

        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(audioPathHasAudio)) {
            return null;
        }

        boolean codecMatches = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(detectAudioCodec(audioPath));

        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(audioPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.valueOf(Float.valueOf(durationStr) / 1000f));

        if (startTime > 0 && StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(hasAudio)) {
            String audioTrimFilter = String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, new byte[]{}), startTime, duration);

            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(audioTrimFilter);
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (codecMatches && duration == 1.0f) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String tempoFilter = String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, new byte[]{}), duration);
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(tempoFilter);
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        commands.add(outputPath);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }
        return commandArray;
    }

    public static String[] buildFullClipCommand(String videoPath, String audioPath, String outputPath) {
        return buildClipCommand(videoPath, audioPath, 0f, 1f, outputPath);
    }

    public static String[] buildRotateCommand(String inputPath, int degrees, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (degrees == 90) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (degrees == 180) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (degrees == 270) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildFrameSequenceCommand(String inputPath, String outputDir) {
        File dir = new File(outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputDir + File.separator
                + StringDecoder.decode(new byte[]{}, new byte[]{}));
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildOffsetCommand(String inputPath, int x, int y, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + x);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + y);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildScaleFilterCommand(String inputPath, int width, int height, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), width, height));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildSizeCommand(String inputPath, int width, int height, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), width, height));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildInputOptionsCommand(String inputPath, int width, int height, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + width);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add("" + height);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildReplacedInputCommand(String inputPath, String outputPath) {
        String normalizedInput = inputPath.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(normalizedInput);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildNumberedFramesCommand(String inputPath, String outputDir, int rate) {
        String outputPattern = (!outputDir.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                ? outputDir + StringDecoder.decode(new byte[]{}, new byte[]{}) : outputDir)
                + StringDecoder.decode(new byte[]{}, new byte[]{});
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), rate));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPattern);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildScaledSpeedCommand(String inputPath, String resolution, int stretchPercent, int speedPercent, String outputPath) {
        int[] size = getVideoSize(inputPath);
        int width = size[0];
        int height = size[1];
        int frameRate = getFrameRate(inputPath);
        if (frameRate < 1 || frameRate > 100) {
            frameRate = 30;
        }
        int frameCount = (int) (getDurationMillisFloat(inputPath) / 1000.0F * frameRate);
        float stretch = Float.valueOf("" + (stretchPercent + 100) / 100.0F) - 1.0F;
        int halfFrames = frameCount / 2;
        float step = stretch / halfFrames;
        int outputWidth;
        int outputHeight;
        // the shorter side takes the preset value, the other keeps the aspect ratio rounded up to even
        if (size[0] < size[1]) {
            if (resolution.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                outputWidth = 480;
            } else if (resolution.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                outputWidth = 1080;
            } else {
                outputWidth = 720;
            }
            outputHeight = (int) (outputWidth * 1.0F * height / width);
            if (outputHeight % 2 == 1) {
                outputHeight++;
            }
        } else {
            if (resolution.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                outputHeight = 480;
            } else if (resolution.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                outputHeight = 1080;
            } else {
                outputHeight = 720;
            }
            int scaledWidth = (int) (outputHeight * 1.0F * width / height);
            outputWidth = scaledWidth % 2 == 1 ? scaledWidth + 1 : scaledWidth;
        }
        String filter = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), width * 4, height * 4, frameCount,
                halfFrames, step, step, frameRate, outputWidth, outputHeight);
        if (speedPercent != 100) {
            float speed = speedPercent / 100.0F;
            DecimalFormat df = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String inverseSpeed = df.format(1.0F / speed);
            String speedValue = df.format(speed);
            filter = filter + String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), inverseSpeed, speedValue);
        }
        AppSignature.trackOne(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + filter);
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(filter);
        if (speedPercent != 100) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildScaleEncodeCommand(String inputPath, int width, int height, String outputPath) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), width, height));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildMixInputsCommand(ArrayList<String> inputPaths, String outputPath) {
        if (inputPaths != null) {
            int size = inputPaths.size();
            int i = 1;
            if (size > 1) {
                String mixFilter = String.format(Locale.getDefault(),
                        StringDecoder.decode(new byte[]{}, new byte[]{}), inputPaths.size());
                List<String> commands = new ArrayList<>();
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(inputPaths.get(0));
                for (; i < inputPaths.size(); i++) {
                    commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    commands.add(inputPaths.get(i));
                }
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(mixFilter);
                long maxDuration = 0L;
                for (String path : inputPaths) {
                    long duration = getDurationMillis(path);
                    if (duration > maxDuration) {
                        maxDuration = duration;
                    }
                }
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(String.valueOf(maxDuration));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(outputPath);
                return commands.toArray(new String[commands.size()]);
            }
        }
        return null;
    }

    public static String[] buildCropRegionCommand(String inputPath, String outputPath, int x, int y, int width, int height) {
        String region = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), x, y, width, height);
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(region);
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildDualInputCommand(String firstPath, String secondPath, int width, int height, String outputPath) {
        String sizeParam = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), width, height);
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(firstPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(secondPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(sizeParam);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildPositionedInputCommand(String inputPath, String outputPath, String overlayPath, int x, int y) {
        String position = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), x, y);
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(overlayPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(position);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildEvenSizeCommand(String inputPath, String outputPath, int width, int height) {
        List<String> commands = new ArrayList<>();
        int evenWidth = width / 2 * 2;
        int evenHeight = height / 2 * 2;
        String sizeParam = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), evenWidth, evenHeight);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(sizeParam);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static String[] buildPartialDurationCommand(String inputPath, String outputPath, float ratio) {
        List<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(inputPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(String.valueOf((long) (getDurationMillis(inputPath) * ratio)));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(outputPath);
        return commands.toArray(new String[commands.size()]);
    }

    public static boolean hasConsistentTags(ArrayList<String> filePaths) {
        String videoName = "";
        String videoDate = "";

        for (String filePath : filePaths) {
            MediaInformation info = FFprobe.getMediaInformation(filePath);
            if (TextUtils.isEmpty(videoName)) {
                videoName = readTagValueFromInfo(info);
                videoDate = readTagValue(info);
            } else if (!videoName.equals(readTagValueFromInfo(info))
                    || !videoDate.equals(readTagValue(info))) {
                Log.e(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                return false;
            }
        }
        return true;
    }

    public static boolean hasUniformVideoSize(ArrayList<String> filePaths) {
        int videoW = 0, videoH = 0;
        for (String filePath : filePaths) {
            int[] size = getVideoSize(filePath);
            if (videoW == 0 && videoH == 0) {
                videoW = size[0];
                videoH = size[1];
            } else if (size[0] != videoW || size[1] != videoH) {
                Log.e(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                return false;
            }
        }
        return true;
    }

    public static String readTagValue(MediaInformation info) {
        List<StreamInformation> tags = info.getStreams();
        if (tags != null) {
            for (StreamInformation tag : tags) {
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(tag.getType())) {
                    return tag.getCodec();
                }
            }
        }
        return "";
    }

    public static String readTagValueFromInfo(MediaInformation info) {
        List<StreamInformation> tags = info.getStreams();
        if (tags != null) {
            for (StreamInformation tag : tags) {
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(tag.getType())) {
                    return tag.getCodec();
                }
            }
        }
        return "";
    }

    public static long getDurationMillis(String filePath) {
        MediaInformation info = FFprobe.getMediaInformation(filePath);
        return Long.valueOf(info.getBitrate());
    }

    public static long getDurationMillisFloat(String filePath) {
        MediaInformation info = FFprobe.getMediaInformation(filePath);
        return (long) (Float.valueOf(info.getDuration()) * 1000);
    }

    public static int getFrameRate(String filePath) {
        try {
            MediaInformation info = FFprobe.getMediaInformation(filePath);
            List<StreamInformation> tags = info.getStreams();
            if (tags != null) {
                for (StreamInformation tag : tags) {
                    if (tag.getType().equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return (int) Float.parseFloat(tag.getRealFrameRate().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int[] getVideoSize(String filePath) {
        int[] size = new int[2];
        try {
            MediaMetadataRetriever reader = new MediaMetadataRetriever();
            reader.setDataSource(filePath);
            String rotationStr = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String hasVideo = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(hasVideo)) {
                String widthStr = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                int rotation = Integer.valueOf(rotationStr);
                int width = Integer.valueOf(widthStr);
                int height = Integer.valueOf(heightStr);

                if (rotation > 0) {
                    if (rotation == 90 || rotation == 270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                }

                size[0] = width;
                size[1] = height;
            }

            reader.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
