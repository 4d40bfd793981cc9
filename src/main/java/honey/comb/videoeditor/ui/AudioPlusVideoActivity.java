/*
 * Lets the user pick one .aac file from the app folder and write it as the soundtrack of the video
 * passed in. onCreate fills a radio group with one button per audio path, keeping the full path in
 * the button's tag and showing only the file name. The export button reads the checked button's
 * tag and hands it, with videoPath, to an ExportTask with the prefix "AudioMix", whose export runs
 * VideoProcessor.mixAudio off the main thread.
 */
package honey.comb.videoeditor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import honey.comb.videoeditor.R;

import java.io.File;

import unnamed.MediaFiles;
import unnamed.PressEffect;
import unnamed.VideoProcessor;

/**
 * Writes the video's picture with one of the audio files that "Video to Audio" made, ending with
 * the shorter of the two.
 */
public class AudioPlusVideoActivity extends VideoEditorActivity {
    private RadioGroup audioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_mix);
        // Must come after setContentView, since it looks up the preview views in this layout; it
        // also sets videoPath, which the export reads.
        initPreview();
        audioGroup = (RadioGroup) findViewById(R.id.audioGroup);
        for (String audioPath : MediaFiles.listAudios(getResources().getString(R.string.app_name))) {
            RadioButton audioButton = new RadioButton(this);
            audioButton.setText(new File(audioPath).getName());
            audioButton.setTag(audioPath);
            audioGroup.addView(audioButton);
        }
        // The toast only warns: the export button stays active, and a tap then finds no checked
        // button.
        if (audioGroup.getChildCount() == 0) {
            Toast.makeText(getApplicationContext(), "No Audio Found..", Toast.LENGTH_LONG).show();
        }

        PressEffect.attach(findViewById(R.id.btnMute)).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId is -1 when nothing is checked, and findViewById with
                // that id returns null, which the next check catches.
                View checked = audioGroup.findViewById(audioGroup.getCheckedRadioButtonId());
                if (checked == null) {
                    Toast.makeText(getApplicationContext(), "Select an audio..", Toast.LENGTH_LONG).show();
                } else {
                    // The path is read at tap time and held in a final local, so the anonymous
                    // ExportTask can capture it and a later change of selection does not affect
                    // this export.
                    final String audioPath = (String) checked.getTag();
                    new ExportTask("AudioMix") {
                        @Override
                        void export(String outputPath) {
                            VideoProcessor.mixAudio(videoPath, audioPath, outputPath);
                        }
                    }.execute();
                }
            }
        });
    }
}
