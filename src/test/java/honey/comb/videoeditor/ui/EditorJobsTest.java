/*
 * Starts each editor screen with a generated video path in its intent extra, sets its options,
 * presses its export button and waits for the loading dialog to close. It then checks the written
 * file with ffprobe or by sampling pixels. A shadow of MediaScannerConnection records which
 * outputs reached the scanner with content; the record is cleared before each test. Further tests
 * cover the preview controls, the time label and export dialog after the screen is destroyed, and
 * how a pressed button shrinks.
 */
package honey.comb.videoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import honey.comb.videoeditor.MainActivity;
import honey.comb.videoeditor.MediaFixture;
import honey.comb.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppUtils;

/**
 * The editors of the first commit, each started as AllVideoActivity starts it, on a video made
 * with ffmpeg.
 */
@Config(shadows = EditorJobsTest.ScanRecorder.class)
public class EditorJobsTest extends MediaFixture {

    /**
     * Keeps the names of the files that the media scanner is asked to index once they are written.
     */
    @Implements(MediaScannerConnection.class)
    public static class ScanRecorder {
        /**
         * Static, so it outlives each test and forgetScans must clear it. A concurrent set lets
         * adds made on any thread that calls scanFile be seen by the test thread.
         */
        static final Set<String> written = ConcurrentHashMap.newKeySet();

        /**
         * Replaces scanFile: nothing is scanned and the callback is never called. A path is
         * recorded by file name only when the file has a non-zero length, so a missing or empty
         * output does not count as written.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (new File(path).length() > 0) {
                    written.add(new File(path).getName());
                }
            }
        }
    }

    @Before
    public void forgetScans() {
        ScanRecorder.written.clear();
    }

    /**
     * A 2-second source at the storage root, outside the app folder, so output() searches of
     * appFolder never pick up the source.
     */
    private String video(boolean audio) {
        return makeVideo(AppUtils.rootPath + "source.mp4", 2, audio);
    }

    /**
     * A radio of 0 means there is no option to set. awaitTask watches the latest dialog, so the
     * button must open the loading dialog or the wait checks a stale one.
     */
    private void press(Activity editor, int radio, int button) throws InterruptedException {
        if (radio != 0) {
            ((RadioButton) editor.findViewById(radio)).setChecked(true);
        }
        editor.findViewById(button).performClick();
        awaitTask();
    }

    /**
     * The expected stretch for radio i is 1.5 + 0.5*i, so rb1x to rb5x turn the 2-second source
     * into 3, 4, 5, 6 and 7 seconds, within 0.4 s. Each output is deleted so the next pass cannot
     * pick it even if modification times tie.
     */
    @Test
    public void slowMotionStretchesByTheFactorOfEachRadio() throws Exception {
        VideoSlowMotionActivity editor = start(VideoSlowMotionActivity.class, video(false));
        int[] radios = {R.id.rb1x, R.id.rb2x, R.id.rb3x, R.id.rb4x, R.id.rb5x};
        for (int i = 0; i < radios.length; i++) {
            press(editor, radios[i], R.id.btnMute);
            File slow = output(appFolder, "Slow_");
            assertEquals(2 * (1.5 + 0.5 * i), duration(slow.getPath()), 0.4);
            slow.delete();
        }
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A 10-second source makes the factors measurable: rb1x at 0.50 should give about 5 s and rb5x
     * at 0.16 about 1.6 s, within 0.2 s.
     */
    @Test
    public void fastMotionShortensByTheFactorOfEachRadio() throws Exception {
        VideoFastMotionActivity editor = start(VideoFastMotionActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 10, false));
        int[] radios = {R.id.rb1x, R.id.rb2x, R.id.rb3x, R.id.rb4x, R.id.rb5x};
        double[] factors = {0.50, 0.33, 0.25, 0.20, 0.16};
        for (int i = 0; i < radios.length; i++) {
            press(editor, radios[i], R.id.btnMute);
            File fast = output(appFolder, "Fast_");
            assertEquals(10 * factors[i], duration(fast.getPath()), 0.2);
            // Each output must also have reached the scan recorder with content.
            assertTrue(ScanRecorder.written.contains(fast.getName()));
            fast.delete();
        }
    }

    @Test
    public void gifIsWritten() throws Exception {
        press(start(VideoToGifConvertActivity.class, video(false)), 0, R.id.btnMute);
        // The prefix has no underscore, so any name starting with Gif matches. The single stream
        // must be encoded as gif.
        File gif = output(appFolder, "Gif");
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals("gif", probe(gif.getPath(), "stream=codec_name"));
    }

    @Test
    public void muteLeavesNoAudioStream() throws Exception {
        // The source carries a tone. probe prints one codec_type a line, so a lone "video" means
        // the audio stream was dropped.
        press(start(VideoMuttingActivity.class, video(true)), 0, R.id.btnMute);
        assertEquals("video", probe(output(appFolder, "Mute_").getPath(), "stream=codec_type"));
    }

    @Test
    public void resizeWritesTheSizeOfEachRadio() throws Exception {
        VideoResizeActivity editor = start(VideoResizeActivity.class, video(false));
        int[] radios = {R.id.rb320, R.id.rb640, R.id.rb720};
        // probe prints width then height on separate lines, so rb720 must give 720x480.
        String[] sizes = {"320\n240", "640\n480", "720\n480"};
        for (int i = 0; i < radios.length; i++) {
            press(editor, radios[i], R.id.btnMute);
            File resized = output(appFolder, "Compress_");
            assertEquals(sizes[i], probe(resized.getPath(), "stream=width,height"));
            resized.delete();
        }
    }

    @Test
    public void videoToAudioKeepsOnlyTheSound() throws Exception {
        // This editor exports with btnExtractAudio; the output must be an .aac whose only stream
        // is audio.
        press(start(VideoToAudioConvertActivity.class, video(true)), 0, R.id.btnExtractAudio);
        File audio = output(appFolder, "Audio_");
        assertTrue(audio.getName().endsWith(".aac"));
        assertEquals("audio", probe(audio.getPath(), "stream=codec_type"));
        assertTrue(ScanRecorder.written.contains(audio.getName()));
    }

    /**
     * The source is red on its left half and blue on its right: the red half ends up on top after
     * 90 degrees clockwise, on the right after 180, at the bottom after 270.
     */
    @Test
    public void rotateTurnsTheFrameByEachRadio() throws Exception {
        String source = AppUtils.rootPath + "halves.mp4";
        // A 160x240 red frame padded to 320x240 with blue, so the right half is blue.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x240:d=1,pad=320:240:0:0:blue", source);
        VideoRotationActivity editor = start(VideoRotationActivity.class, source);
        int[] radios = {R.id.rb90, R.id.rb180, R.id.rb270};
        // Quarter turns swap the sides to 240x320; the half turn keeps 320x240.
        String[] sizes = {"240\n320", "320\n240", "240\n320"};
        boolean[] redAtTopLeft = {true, false, false};
        boolean[] redAtBottomRight = {false, true, true};
        for (int i = 0; i < radios.length; i++) {
            press(editor, radios[i], R.id.btnMute);
            File rotated = output(appFolder, "Rotate_");
            assertEquals(sizes[i], probe(rotated.getPath(), "stream=width,height"));
            // isRed samples a 2x2 crop of the first frame. (10,10) lies near the top-left corner.
            // (200,230) lies inside both the 320x240 and the 240x320 frames, toward the bottom
            // right; after 90 degrees it falls in the blue lower half.
            assertEquals(redAtTopLeft[i], isRed(rotated.getPath(), 10, 10));
            assertEquals(redAtBottomRight[i], isRed(rotated.getPath(), 200, 230));
            assertTrue(ScanRecorder.written.contains(rotated.getName()));
            rotated.delete();
        }
    }

    /**
     * With 3 entered on a 5-second source, three jpg images are expected, one per second, each of
     * which ffprobe reads as mjpeg. The image folder holds nothing else because the fixture wipes
     * storage first.
     */
    @Test
    public void imageSeriesWritesOneFrameASecond() throws Exception {
        VideoToImageSeriesActivity editor = start(VideoToImageSeriesActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 5, false));
        ((EditText) editor.findViewById(R.id.edtSecond)).setText("3");
        press(editor, 0, R.id.btnMute);
        File[] images = new File(appFolder + "/" + AppUtils.imageFolder).listFiles();
        assertEquals(3, images.length);
        for (File image : images) {
            assertTrue(image.getName().startsWith("ImageSeries_") && image.getName().endsWith(".jpg"));
            assertEquals("mjpeg", probe(image.getPath(), "stream=codec_name"));
        }
    }

    /**
     * An empty seconds field gives a toast, and since no dialog was ever created, no task started.
     */
    @Test
    public void imageSeriesWithoutSecondsStartsNothing() {
        start(VideoToImageSeriesActivity.class, video(false)).findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The shadow retriever serves the 33x17 bitmap for this URI at 1,500,000 microseconds,
     * matching the 1500 ms set by seekTo. The snapshot dialog must show that same bitmap. The one
     * saved file must begin with FF D8, the JPEG start-of-image marker. No awaitTask is needed:
     * the file exists once the click returns.
     */
    @Test
    public void videoToImageSavesTheFrameAtThePlaybackPosition() throws IOException {
        String path = video(false);
        Bitmap frame = Bitmap.createBitmap(33, 17, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(app, Uri.parse(path), 1_500_000L, frame);
        VideoToImgConvertActivity editor = start(VideoToImgConvertActivity.class, path);
        ((VideoView) editor.findViewById(R.id.vvVideoView)).seekTo(1500);
        editor.findViewById(R.id.btnMute).performClick();

        ImageView snapshot = ShadowDialog.getLatestDialog().findViewById(R.id.imgSnapshot);
        assertTrue(frame.sameAs(((BitmapDrawable) snapshot.getDrawable()).getBitmap()));
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        File[] images = new File(appFolder + "/" + AppUtils.imageFolder).listFiles();
        assertEquals(1, images.length);
        try (FileInputStream in = new FileInputStream(images[0])) {
            byte[] head = in.readNBytes(2);
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    /**
     * Play toggles the VideoView and switches the icon between ic_pause and ic_play. The seek
     * callbacks are called directly around setProgress, as a drag would call them. After 100 ms of
     * looper time the position is 1500 ms and the label reads 0:01, showing whole seconds with no
     * hour part. 3,665,000 ms is 1 h 1 min 5 s, shown as 1:01:05.
     */
    @Test
    public void previewPlaysPausesSeeksAndShowsTheTime() {
        VideoResizeActivity editor = start(VideoResizeActivity.class, video(false));
        VideoView videoView = editor.findViewById(R.id.vvVideoView);
        ImageView play = editor.findViewById(R.id.btnvideoPlay);

        play.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = editor.findViewById(R.id.seekVideo);
        editor.onStartTrackingTouch(seekBar);
        seekBar.setMax(2000);
        seekBar.setProgress(1500);
        editor.onStopTrackingTouch(seekBar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1500, videoView.getCurrentPosition());
        assertEquals("0:01", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());

        play.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("1:01:05", AppUtils.formatTime(3_665_000));

        // The home menu item starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finishes the
        // editor.
        shadowOf(editor).clickMenuItem(R.id.action_home);
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(editor.isFinishing());
    }

    /**
     * For each editor, playback starts the label updates; after destroy the label gets a marker,
     * and 300 ms of looper time pass. Any update still posted would overwrite the marker and fail
     * the assert. No file is made at the source path; the screens only have to start.
     */
    @Test
    public void timeLabelStopsUpdatingOnceTheScreenIsDestroyed() {
        Class<?>[] editors = {VideoSlowMotionActivity.class, VideoFastMotionActivity.class,
                VideoToGifConvertActivity.class, VideoMuttingActivity.class, VideoResizeActivity.class,
                VideoToAudioConvertActivity.class, VideoToImgConvertActivity.class,
                VideoToImageSeriesActivity.class, VideoRotationActivity.class, VideoCroppingActivity.class};
        for (Class<?> editor : editors) {
            ActivityController<? extends Activity> screen = launch(editor.asSubclass(Activity.class),
                    AppUtils.rootPath + "source.mp4");
            TextView time = screen.get().findViewById(R.id.txtDuration);
            screen.get().findViewById(R.id.btnvideoPlay).performClick();
            screen.destroy();
            time.setText("gone");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(editor.getSimpleName(), "gone", time.getText().toString());
        }
    }

    /**
     * The overridden executor queues each export's Runnable without running it, so the loading
     * dialog stays open until destroying the screen must close it. A 1 goes into the seconds field
     * where one exists, so the image series passes its empty check. The audio editor exports with
     * btnExtractAudio; the rest use btnMute.
     */
    @Test
    public void exportDialogClosesWithTheScreen() {
        List<Runnable> exports = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(exports::add);
        Class<?>[] editors = {VideoSlowMotionActivity.class, VideoFastMotionActivity.class,
                VideoToGifConvertActivity.class, VideoMuttingActivity.class, VideoResizeActivity.class,
                VideoToAudioConvertActivity.class, VideoToImageSeriesActivity.class,
                VideoRotationActivity.class, VideoCroppingActivity.class};
        for (Class<?> editor : editors) {
            ActivityController<? extends Activity> screen = launch(editor.asSubclass(Activity.class),
                    AppUtils.rootPath + "source.mp4");
            EditText seconds = screen.get().findViewById(R.id.edtSecond);
            if (seconds != null) {
                seconds.setText("1");
            }
            View export = screen.get().findViewById(R.id.btnExtractAudio);
            (export != null ? export : screen.get().findViewById(R.id.btnMute)).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            screen.destroy();
            assertFalse(editor.getSimpleName(), loading.isShowing());
        }
        // One queued Runnable per editor shows that each click really started an export.
        assertEquals(editors.length, exports.size());
    }

    /**
     * The touch events are dispatched straight to the button: ACTION_DOWN must scale it to 0.89
     * and ACTION_UP back to 1.
     */
    @Test
    public void buttonShrinksWhilePressed() {
        View button = start(VideoMuttingActivity.class, video(false)).findViewById(R.id.btnMute);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.89f, button.getScaleX(), 0.001);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, button.getScaleX(), 0.001);
    }
}
