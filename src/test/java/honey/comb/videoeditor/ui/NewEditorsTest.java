/*
 * Drives the crop, cut and audio-mix editors on ffmpeg-made sources. Each test presses btnMute as
 * the export button, waits with awaitTask and checks the output with ffprobe. The remaining tests
 * check that missing input gives a toast and never opens a dialog.
 */
package honey.comb.videoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import honey.comb.videoeditor.MediaFixture;
import honey.comb.videoeditor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.VideoProcessor;

/**
 * The crop, cut and audio mix screens, started as AllVideoActivity starts them.
 */
public class NewEditorsTest extends MediaFixture {

    /**
     * On a 320x240 source, the default ratio gives 240x240, the largest centred square. 16:9 gives
     * 320x180: full width, with height 320*9/16.
     */
    @Test
    public void cropKeepsTheLargestCentredAreaOfTheRatio() throws Exception {
        VideoCroppingActivity editor = start(VideoCroppingActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 1, false));
        editor.findViewById(R.id.btnMute).performClick();
        awaitTask();
        assertEquals("240\n240", probe(output(appFolder, "Crop_").getPath(), "stream=width,height"));

        // The first output is deleted so output() can only find the 16:9 one.
        output(appFolder, "Crop_").delete();
        ((RadioButton) editor.findViewById(R.id.rb16x9)).setChecked(true);
        editor.findViewById(R.id.btnMute).performClick();
        awaitTask();
        assertEquals("320\n180", probe(output(appFolder, "Crop_").getPath(), "stream=width,height"));
    }

    /**
     * Start 1 and end 3 on a 5-second source should give a 2-second clip, within 0.15 s.
     */
    @Test
    public void cutKeepsTheSpanBetweenTheSeconds() throws Exception {
        VideoTrimmingActivity editor = start(VideoTrimmingActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 5, true));
        ((EditText) editor.findViewById(R.id.edtStart)).setText("1");
        ((EditText) editor.findViewById(R.id.edtEnd)).setText("3");
        editor.findViewById(R.id.btnMute).performClick();
        awaitTask();
        assertEquals(2.0, duration(output(appFolder, "Cut_").getPath()), 0.15);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only the start is filled; the empty end must give the toast and no dialog.
     */
    @Test
    public void cutWithAnEmptyFieldStartsNothing() {
        VideoTrimmingActivity editor = start(VideoTrimmingActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 1, false));
        ((EditText) editor.findViewById(R.id.edtStart)).setText("0");
        editor.findViewById(R.id.btnMute).performClick();
        assertEquals("Enter start and end second..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * extractAudio puts one .aac from a 1-second voice source into the app folder, so it becomes
     * the only entry in audioGroup. The mix must carry video then audio streams. On the 3-second
     * picture it must last about 1 second, the length of the sound, within 0.3 s.
     */
    @Test
    public void audioMixTakesThePictureAndTheChosenSound() throws Exception {
        VideoProcessor.extractAudio(makeVideo(AppUtils.rootPath + "voice.mp4", 1, true), appFolder + "/Audio_1.aac");
        AudioPlusVideoActivity editor = start(AudioPlusVideoActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 3, false));
        RadioGroup audios = editor.findViewById(R.id.audioGroup);
        assertEquals(1, audios.getChildCount());
        ((RadioButton) audios.getChildAt(0)).setChecked(true);
        editor.findViewById(R.id.btnMute).performClick();
        awaitTask();
        String mix = output(appFolder, "AudioMix_").getPath();
        assertEquals("video\naudio", probe(mix, "stream=codec_type"));
        assertEquals(1.0, duration(mix), 0.3);
    }

    /**
     * With no audio in the app folder, the screen toasts on start. Pressing export before choosing
     * an audio toasts again and opens no dialog.
     */
    @Test
    public void audioMixAsksForAnAudio() {
        AudioPlusVideoActivity editor = start(AudioPlusVideoActivity.class,
                makeVideo(AppUtils.rootPath + "source.mp4", 1, false));
        assertEquals("No Audio Found..", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btnMute).performClick();
        assertEquals("Select an audio..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
