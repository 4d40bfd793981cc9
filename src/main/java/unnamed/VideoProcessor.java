package unnamed;

import android.util.Log;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editors' video work. Each method is one ffmpeg run on the calling thread (the editors call
 * it from doInBackground) and returns when the output file is written. The output's format
 * follows its extension.
 */
public class VideoProcessor {

    /**
     * Runs a video filter such as setpts or crop. The audio is left out, since a timing filter
     * would put it out of step with the picture.
     */
    public static void applyFilter(String input, String videoFilter, String output) {
        run("-i", input, "-vf", videoFilter, "-an", output);
    }

    public static void removeAudio(String input, String output) {
        run("-i", input, "-c:v", "copy", "-an", output);
    }

    /**
     * @param size width x height, such as "640x480"
     */
    public static void resize(String input, String size, String output) {
        run("-i", input, "-s", size, output);
    }

    /**
     * @param transposeFilter one or more transpose filters, such as "transpose=1"
     */
    public static void rotate(String input, String transposeFilter, String output) {
        run("-i", input, "-vf", transposeFilter, output);
    }

    public static void extractAudio(String input, String output) {
        run("-i", input, "-vn", output);
    }

    public static void convertToGif(String input, String output) {
        run("-i", input, output);
    }

    /**
     * Writes one frame a second over the first seconds of the video.
     *
     * @param outputPattern a file name holding ffmpeg's %d, which counts the frames from 1
     */
    public static void extractImageSeries(String input, String seconds, String outputPattern) {
        run("-i", input, "-t", seconds, "-vf", "fps=1", outputPattern);
    }

    /**
     * Keeps the span from startSecond to endSecond.
     */
    public static void cut(String input, String startSecond, String endSecond, String output) {
        run("-i", input, "-ss", startSecond, "-to", endSecond, output);
    }

    /**
     * The picture of the video with the sound of the audio file, as long as the shorter of the two.
     */
    public static void mixAudio(String video, String audio, String output) {
        run("-i", video, "-i", audio, "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-shortest", output);
    }

    private static void run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(ffmpeg.class),
                "-nostdin", "-y", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String log = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                Log.e("VideoProcessor", command + " failed: " + log);
            }
        } catch (IOException e) {
            Log.e("VideoProcessor", command + " failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
