/*
 * Cuts the video to a span typed as two times. Each tap reads the start and end fields and, when
 * both are non-empty, passes them as text to VideoProcessor.cut inside an ExportTask with the
 * prefix "Cut".
 */
package honey.comb.videoeditor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import honey.comb.videoeditor.R;

import unnamed.PressEffect;
import unnamed.VideoProcessor;

/**
 * Writes the span of the video between the start second and the end second.
 */
public class VideoTrimmingActivity extends VideoEditorActivity {
    private EditText startInput, endInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_video);
        initPreview();
        startInput = (EditText) findViewById(R.id.edtStart);
        endInput = (EditText) findViewById(R.id.edtEnd);

        PressEffect.attach(findViewById(R.id.btnMute)).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read as final locals so the anonymous ExportTask can capture the values from
                // this tap.
                final String start = startInput.getText().toString();
                final String end = endInput.getText().toString();
                // Only emptiness is checked: the text reaches ffmpeg's -ss and -to unparsed, so it
                // may be any time ffmpeg accepts, such as "5" or "0:05".
                if (start.length() == 0 || end.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter start and end second..", Toast.LENGTH_LONG).show();
                } else {
                    new ExportTask("Cut") {
                        @Override
                        void export(String outputPath) {
                            VideoProcessor.cut(videoPath, start, end, outputPath);
                        }
                    }.execute();
                }
            }
        });
    }
}
