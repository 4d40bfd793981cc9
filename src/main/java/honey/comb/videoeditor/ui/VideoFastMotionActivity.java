/*
 * Plays a video passed in by its launching Intent and exports a sped-up copy of it. initViews
 * wires up the player, the seek bar, the speed radio group and the export button. The radio group
 * writes playbackSpeed, and FastMotionExportTask reads it on a worker thread to pick a setpts
 * filter for VideoProcessor.applyFilter. A Runnable posted to a Handler keeps the seek bar and
 * time label in step with playback every 100 ms, and stops while the user drags and in onDestroy.
 * Facebook banner and interstitial ads load in onCreate, and an interstitial is shown after each
 * export starts if one is ready.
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
import unnamed.VideoProcessor;
import unnamed.AppUtils;

public class VideoFastMotionActivity extends BaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created while the activity is constructed on the UI thread, so it is bound to the main
     * Looper and runs progressUpdater where view calls are allowed.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    /**
     * Only the radio-group listener writes this, always with a value from 1 to 5, and the export
     * task reads it. It starts at 1, so an export made without touching the group uses the first
     * filter.
     */
    int playbackSpeed = 1;
    private VideoView videoView;
    private Button muteButton;
    private ImageView playButton;
    private TextView durationText;
    private SeekBar seekBar;
    private String videoPath;
    private RadioGroup speedGroup;
    private RadioButton speed1xButton, speed2xButton, speed3xButton,
            speed4xButton, speed5xButton;
    private int selectedSpeedId;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * A self-rescheduling poll: each run posts itself again 100 ms later, so it continues until
     * removeCallbacks cancels it. Progress and max both come from the VideoView in milliseconds,
     * so the seek bar's progress can go straight back into seekTo.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText("" + AppUtils.formatTime(videoView.getCurrentPosition()));
        }
    };
    /**
     * Set in doInBackground. Because it is a field and not a local, it keeps its value from one
     * export to the next.
     */
    String videoFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the ad setup and initViews, since both look up views by
        // id.
        setContentView(R.layout.activity_fast_motion);
        setupBannerAd();
        setupInterstitialAd();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu appear.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already on the back stack and drops the
                // activities above it. finish also ends this screen, so Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Maps the checked button to a speed. Any other id, such as -1 when the selection is
        // cleared, leaves playbackSpeed unchanged.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb1x) {
                    playbackSpeed = 1;
                } else if (checkedId == R.id.rb2x) {
                    playbackSpeed = 2;
                } else if (checkedId == R.id.rb3x) {
                    playbackSpeed = 3;
                } else if (checkedId == R.id.rb4x) {
                    playbackSpeed = 4;
                } else if (checkedId == R.id.rb5x) {
                    playbackSpeed = 5;
                }
            }
        });
        speed1xButton = (RadioButton) findViewById(R.id.rb1x);
        speed2xButton = (RadioButton) findViewById(R.id.rb2x);
        speed3xButton = (RadioButton) findViewById(R.id.rb3x);
        speed4xButton = (RadioButton) findViewById(R.id.rb4x);
        speed5xButton = (RadioButton) findViewById(R.id.rb5x);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        loadVideoPath();

        // loadVideoPath must have run first; a missing path fails here.
        final Uri videoURI = Uri.parse(videoPath);
        videoView.setVideoURI(videoURI);
        // Reads the checked id, starts the export, then offers an ad, the same steps as the
        // btnMute case in onClick. execute runs onPreExecute at once on this thread, so the
        // progress dialog is already up before the interstitial covers it.
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSpeedId = speedGroup.getCheckedRadioButtonId();
                new FastMotionExportTask().execute();
                showInterstitialAd();
            }
        });
    }

    /**
     * Flips between play and pause, and sets the icon to the action the next tap will take.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdates();
    }

    /**
     * The first refresh comes 100 ms after the call, and the Runnable then reposts itself.
     */
    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void loadVideoPath() {
        // Precondition: the launching Intent carries extras holding the video path string under
        // "key". getExtras returns null when there are no extras, and the next line then throws.
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("key");
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * Stops the poll so it does not pull the thumb back to the playing position while the user
     * drags.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing first leaves only one poll chain once it is posted again. For example,
        // releasing at progress 42000 seeks to 42 s.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
            case R.id.btnMute:
                selectedSpeedId = speedGroup.getCheckedRadioButtonId();
                new FastMotionExportTask().execute();
                showInterstitialAd();
                break;
        }
    }

    /**
     * Banner load errors are only logged; nothing retries the load.
     */
    private void setupBannerAd() {
        // Instantiate an BannerAdView and add to the BannerAdView container
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb),
                AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
        bannerAd.loadAd();
    }

    /**
     * Skips silently when no interstitial has finished loading, so an export never waits on an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads the next interstitial after each dismissal so a later export can show one.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
     * shared progressDialog field spans all three.
     */
    class FastMotionExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoFastMotionActivity.this);
            progressDialog.setIndeterminate(true);
            // Cannot be cancelled, so the user cannot close it while the export runs; only
            // onPostExecute or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            // The name has one-second resolution, so two exports started in the same second get the
            // same path.
            String currentDateandTime = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();
            // rootPath is joined to the app name with no separator added, so it must end with one.
            // The file goes into the same folder that is created below.
            outputPath = AppUtils.rootPath
                    + getResources().getString(R.string.app_name) + "/Fast_" +
                    currentDateandTime + ".mp4";

            // mkdir creates only the last directory level, so AppUtils.rootPath must already
            // exist. A false return is ignored.
            File folder = new File(AppUtils.rootPath
                    + getResources().getString(R.string.app_name));

            if (!folder.exists()) {
                folder.mkdir();
            }

            // For example, playbackSpeed 3 gives setpts=0.25*PTS, which in setpts syntax scales
            // each frame's timestamp to a quarter of its value.
            if (playbackSpeed == 1) {
                videoFilter = "setpts=0.50*PTS";
            } else if (playbackSpeed == 2) {
                videoFilter = "setpts=0.33*PTS";
            } else if (playbackSpeed == 3) {
                videoFilter = "setpts=0.25*PTS";
            } else if (playbackSpeed == 4) {
                videoFilter = "setpts=0.20*PTS";
            } else if (playbackSpeed == 5) {
                videoFilter = "setpts=0.16*PTS";
            }

            // Called synchronously on the worker thread, so the scan below runs only after it
            // returns.
            VideoProcessor.applyFilter(videoPath,
                    videoFilter, outputPath);
            // Asks the media scanner to index the new MP4 so other apps can see it. The null
            // callback means completion is not reported.
            MediaScannerConnection.scanFile(VideoFastMotionActivity.this,
                    new String[]{outputPath},
                    new String[]{"video/mp4"}, null);

            return null;
        }

        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, and the toast appears whatever
            // VideoProcessor did.
            progressDialog.dismiss();
            Toast toast = Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys both ads, removes the poll so it stops touching views, and closes the dialog
        // before super.onDestroy.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        handler.removeCallbacks(progressUpdater);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
