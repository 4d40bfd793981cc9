package honey.comb.videoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import honey.comb.videoeditor.MediaFixture;
import honey.comb.videoeditor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import unnamed.AppUtils;

/**
 * The editors of the first commit, each started as AllVideoActivity starts it, on a video made
 * with ffmpeg.
 */
public class EditorJobsTest extends MediaFixture {

    private String video(boolean audio) {
        return makeVideo(AppUtils.rootPath + "source.mp4", 2, audio);
    }

    private void press(Activity editor, int radio, int button) throws InterruptedException {
        if (radio != 0) {
            ((RadioButton) editor.findViewById(radio)).setChecked(true);
        }
        editor.findViewById(button).performClick();
        awaitTask();
    }

    @Test
    public void slowMotionStretchesByTheChosenFactor() throws Exception {
        press(start(VideoSlowMotionActivity.class, video(false)), R.id.rb3x, R.id.btnMute);
        assertEquals(5.0, duration(output(appFolder, "Slow_").getPath()), 0.3);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastMotionShortensByTheChosenFactor() throws Exception {
        press(start(VideoFastMotionActivity.class, video(false)), R.id.rb1x, R.id.btnMute);
        assertEquals(1.0, duration(output(appFolder, "Fast_").getPath()), 0.2);
    }

    @Test
    public void gifIsWritten() throws Exception {
        press(start(VideoToGifConvertActivity.class, video(false)), 0, R.id.btnMute);
        File gif = output(appFolder, "Gif");
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals("gif", probe(gif.getPath(), "stream=codec_name"));
    }

    @Test
    public void muteLeavesNoAudioStream() throws Exception {
        press(start(VideoMuttingActivity.class, video(true)), 0, R.id.btnMute);
        assertEquals("video", probe(output(appFolder, "Mute_").getPath(), "stream=codec_type"));
    }

    @Test
    public void resizeWritesTheChosenSize() throws Exception {
        press(start(VideoResizeActivity.class, video(false)), R.id.rb640, R.id.btnMute);
        assertEquals("640\n480", probe(output(appFolder, "Compress_").getPath(), "stream=width,height"));
    }

    @Test
    public void videoToAudioKeepsOnlyTheSound() throws Exception {
        press(start(VideoToAudioConvertActivity.class, video(true)), 0, R.id.btnExtractAudio);
        File audio = output(appFolder, "Audio_");
        assertTrue(audio.getName().endsWith(".aac"));
        assertEquals("audio", probe(audio.getPath(), "stream=codec_type"));
    }

    @Test
    public void rotateTurnsTheFrame() throws Exception {
        press(start(VideoRotationActivity.class, video(false)), R.id.rb270, R.id.btnMute);
        assertEquals("240\n320", probe(output(appFolder, "Rotate_").getPath(), "stream=width,height"));
    }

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

    @Test
    public void imageSeriesWithoutSecondsStartsNothing() {
        start(VideoToImageSeriesActivity.class, video(false)).findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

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
    }
}
