package honey.comb.videoeditor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import honey.comb.videoeditor.R;

import unnamed.PressEffect;
import unnamed.VideoProcessor;

/**
 * Writes a centred crop of the video, square, 4:3 or 16:9 as chosen in the radio group: the
 * largest area of that ratio inside the frame.
 */
public class VideoCroppingActivity extends VideoEditorActivity {
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        initPreview();
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);

        PressEffect.attach(findViewById(R.id.btnMute)).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String cropFilter = cropFilter(radioGroup.getCheckedRadioButtonId());
                new ExportTask("Crop") {
                    @Override
                    void export(String outputPath) {
                        VideoProcessor.applyFilter(videoPath, cropFilter, outputPath);
                    }
                }.execute();
            }
        });
    }

    /**
     * An ffmpeg crop filter for the ratio w:h; the crop filter centres it by default.
     */
    static String cropFilter(int checkedId) {
        int w = 1, h = 1;
        if (checkedId == R.id.rb4x3) {
            w = 4;
            h = 3;
        } else if (checkedId == R.id.rb16x9) {
            w = 16;
            h = 9;
        }
        return "crop='min(iw,ih*" + w + "/" + h + ")':'min(ih,iw*" + h + "/" + w + ")'";
    }
}
