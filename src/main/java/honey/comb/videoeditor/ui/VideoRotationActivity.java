/*
 * Plays a video named by the launching intent and, when the export button is pressed, runs
 * RotateTask. That task passes the video with a filter string chosen in the radio group to
 * VideoProcessor.rotate on a worker thread. The radio listener stores 1 to 3 in selectedOption,
 * and doInBackground reads it, sets transposeFilter and builds a timestamped Rotate_ path under
 * the app's folder. It then has the result scanned into the media store and prints both paths.
 * Playback drives a 100 ms Handler loop that moves the seek bar and time label, suspended during
 * drags. Ads load in onCreate and are freed in onDestroy.
 */
package honey.comb.videoeditor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import honey.comb.videoeditor.MainActivity;
import honey.comb.videoeditor.R;

import java.io.File;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.PressEffect;
import unnamed.AppUtils;
import unnamed.VideoProcessor;

public class VideoRotationActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView playButton;
    private Button muteButton;
    private RadioButton option1Button, option2Button, option3Button;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private int selectedButtonId;
    private RadioGroup radioGroup;
    /**
     * Defaults to 1, matching rb90, so an export made without touching the radio group uses
     * "transpose=1".
     */
    int selectedOption = 1;
    /**
     * Left null until the first RotateTask sets it in doInBackground, just before the rotate call.
     */
    String transposeFilter;
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);

        // The ad loaders need setContentView to have run, since the banner is added to
        // banner_container in this layout.
        loadBannerAd();
        loadInterstitialAd();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_home:
                Intent homeAct = new Intent(getApplicationContext(), MainActivity.class);
                // Returns to the MainActivity already in the task, clearing the screens above it;
                // finish() also drops this one.
                homeAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(homeAct);

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Maps the three known ids to 1, 2 and 3. The choice is only stored here, and RotateTask
        // reads it later.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Get selected option ID
                if (checkedId == R.id.rb90) {
                    selectedOption = 1;
                } else if (checkedId == R.id.rb180) {
                    selectedOption = 2;
                } else if (checkedId == R.id.rb270) {
                    selectedOption = 3;
                }
            }
        });

        option1Button = (RadioButton) findViewById(R.id.rb90);
        option2Button = (RadioButton) findViewById(R.id.rb180);
        option3Button = (RadioButton) findViewById(R.id.rb270);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Each press starts a fresh RotateTask, because one AsyncTask instance cannot be executed
        // twice. By the time showInterstitialAd runs, the progress dialog is already showing.
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButtonId = radioGroup.getCheckedRadioButtonId();

                new RotateTask().execute();

                showInterstitialAd();
            }
        });
    }

    /**
     * Uses isPlaying() to pick the branch. Pausing leaves the update loop posted, so the bar stays
     * where it is rather than stopping its refresh.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            startPlayer();
        }
    }

    private void startPlayer() {
        videoView.start();
        scheduleProgressUpdates();
    }

    /**
     * Each call adds another pending copy unless the runnable was removed first, which is why
     * onStopTrackingTouch removes before calling this.
     */
    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Uses milliseconds for both progress and max, so the bar value can be passed straight to
     * seekTo. A clip 90 s long at 45 s shows 45000 of 90000. The runnable posts itself again every
     * 100 ms.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatTime(videoView.getCurrentPosition()) + "");
        }
    };

    /**
     * Requires a string extra under "key" on the launching intent. If the intent has no extras,
     * getExtras returns null and this line throws.
     */
    public void readVideoPath() {
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Halts updates so the loop does not override the thumb while the user is dragging it.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing any pending updater before rescheduling keeps exactly one loop alive after the
        // seek.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdates();
    }

    @Override
    public void onClick(View v) {
        // The btnMute case repeats what the PressEffect listener from initViews does.
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();

                break;
            case R.id.btnMute:

                selectedButtonId = radioGroup.getCheckedRadioButtonId();

                new RotateTask().execute();

                showInterstitialAd();

                break;
        }
    }

    /**
     * Holds the activity through the dialog; the dialog cannot be cancelled, so it stays up until
     * onPostExecute, or until onDestroy closes it.
     */
    class RotateTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        @Override
        protected void onPreExecute() {
            // The field is shared with onDestroy, which dismisses whichever dialog was created
            // last.
            progressDialog = new ProgressDialog(VideoRotationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String date = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();
            // The name is Rotate_ followed by an underscore-joined stamp (hour, minute, second,
            // day, month, four-digit year). rootPath is appended with no separator, so it has to
            // end with one.
            outputPath = AppUtils.rootPath + getResources().getString(R.string.app_name) + "/Rotate_" + date
                    + ".mp4";

            File f = new File(AppUtils.rootPath
                    + getResources().getString(R.string.app_name));
            // mkdir() makes only the last level; the directory at AppUtils.rootPath must already
            // exist.
            if (!f.exists()) {
                f.mkdir();
            }
            // Read on the worker thread, so the value in effect when doInBackground runs is the
            // one used. Option 2 chains the option 3 string twice, and option 1 uses a different
            // transpose value.
            if (selectedOption == 1) {
                transposeFilter = "transpose=1";
            } else if (selectedOption == 2) {
                transposeFilter = "transpose=2,transpose=2";
            } else if (selectedOption == 3) {
                transposeFilter = "transpose=2";
            }

            // Blocks this worker thread until it returns, which holds off onPostExecute and the
            // dialog closing.
            VideoProcessor.rotate(videoPath, transposeFilter, outputPath);
            // Runs after rotate so the media scanner indexes the finished file.
            MediaScannerConnection.scanFile(VideoRotationActivity.this, new String[] {
                    outputPath
            },
                    new String[] {
                            "video/mp4"
                    }, null);
            // Prints both paths to standard output after the scan request.
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground and always shows "Done", since no
            // result comes back.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

    }

    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Only logs the failure; the banner slot stays empty and no retry is made.
                Log.e("Banner Error:: ", error.getErrorMessage()+" "+error.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        bannerAd.loadAd();
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads right after a dismissal so later exports have an ad ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Interstitial Error:: ", error.getErrorMessage()+" "+error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        // Stops the self-posting updater so it no longer runs against this destroyed screen.
        handler.removeCallbacks(progressUpdater);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
