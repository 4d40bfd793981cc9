/*
 * Plays a local video with a play/pause button, a seek bar and a time label, and exports a slowed
 * .mp4 copy on a background AsyncTask. The speed radio group writes the speed field as soon as a
 * button is checked. The task reads that field on its worker thread to pick a setpts factor, so
 * the button checked at tap time decides the output. A main-thread Handler polls the VideoView
 * every 100 ms to move the seek bar, and seek-bar touches stop and restart that polling. Ads load
 * in onCreate, and onDestroy releases the ads, the polling and the progress dialog.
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
import unnamed.AppUtils;
import unnamed.PressEffect;
import unnamed.VideoProcessor;

/**
 * Plays the video named by the "key" extra and writes a slowed copy under AppUtils.rootPath
 * plus the app name. The speed radio group picks the timestamp factor.
 */
public class VideoSlowMotionActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper and progressUpdater may touch views.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    private RadioGroup speedGroup;
    private RadioButton speed1xButton, speed2xButton, speed3xButton, speed4xButton, speed5xButton;
    private int selectedRadioId;
    /**
     * Speed level 1 to 5, written by the radio listener on the main thread and read by
     * SlowMotionTask on its worker thread. It starts at 1, so an export before any radio change
     * uses the first filter branch.
     */
    int speed = 1;

    String filter;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first, because loadBannerAd and initViews both look up views
        // such as banner_container and vvVideoView in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_motion);
        loadBannerAd();
        loadInterstitialAd();
        initViews();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent homeintent = new Intent(getApplicationContext(), MainActivity.class);
                homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeintent);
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

        speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Maps each radio id to a speed level; any other id, such as -1 when the group is cleared,
        // leaves speed as it was.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x) {
                    speed = 1;
                } else if (checkedId == R.id.rb2x) {

                    speed = 2;
                } else if (checkedId == R.id.rb3x) {

                    speed = 3;
                } else if (checkedId == R.id.rb4x) {

                    speed = 4;
                } else if (checkedId == R.id.rb5x) {

                    speed = 5;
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
        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Each tap records the checked id, starts a new SlowMotionTask and then offers the
        // interstitial; the ad call does not wait for the export.
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRadioId = speedGroup.getCheckedRadioButtonId();
                new SlowMotionTask().execute();
                showInterstitialAd();
            }
        });
    }

    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            // startPlayback also schedules progressUpdater, and pausing does not remove it, so
            // polling goes on while paused and repeats the same position.
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Copies the position in milliseconds into the seek bar and sets the max to the duration, so
     * progress is in milliseconds. For example, at 15,000 of 60,000 ms the thumb sits a quarter of
     * the way along. It reposts itself every 100 ms until removeCallbacks ends the chain.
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

    public void readVideoPath() {
        // The launching intent must carry extras with a "key" string; getExtras() returns null
        // when there are none, and this line then throws.
        videoPath = this.getIntent().getExtras().getString("key");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is already in milliseconds, so it passes straight to seekTo; polling restarts
        // afterwards even if playback is paused.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;

            case R.id.btnMute:
                selectedRadioId = speedGroup.getCheckedRadioButtonId();
                new SlowMotionTask().execute();
                showInterstitialAd();
                break;
            default:
                break;
        }
    }

    private void loadBannerAd() {
        // Builds a 50 dp banner for the placement id in the banner_fb string and adds it to
        // banner_container. Errors are only logged, so the screen works without an ad.
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage()+" "+adError.getErrorCode());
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
        // Does nothing until the ad has loaded; the export started just before runs either way.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        // The dismissed callback reloads the same InterstitialAd, so a later export can show
        // another ad.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage()+" "+adError.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load the next interstitial once this one is closed
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Removing the updater stops it from touching views of a destroyed screen, and dismissing
        // the dialog avoids a leaked window.
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        handler.removeCallbacks(progressUpdater);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * dialog is kept in the activity's progressDialog field so onDestroy can reach it.
     */
    class SlowMotionTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoSlowMotionActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so Back cannot dismiss it while the filter runs. Only showDone, or
            // onDestroy, closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fields run hour_minute_second_day_month_year, so two exports started in the same
            // second get the same file name.
            CharSequence timeStampFormat = DateFormat
                    .format("HH_mm_ss_dd_MM_yyyy", new Date());
            // rootPath is joined to the app name with no separator between them, so rootPath must
            // end with one.
            outputPath = AppUtils.rootPath
                    + getResources().getString(R.string.app_name)
                    + "/" + "Slow_" + timeStampFormat.toString() + ".mp4";
            File f = new File(AppUtils.rootPath + getResources().getString(R.string.app_name));
            if (!f.exists()) {
                // mkdir creates only the last directory, so AppUtils.rootPath must already
                // exist.
                f.mkdir();
            }

            // A larger PTS factor gives slower playback
            if (speed == 1)
                filter = "setpts=1.5*PTS";
            else if (speed == 2)
                filter = "setpts=2*PTS";
            else if (speed == 3)
                filter = "setpts=2.5*PTS";
            else if (speed == 4)
                filter = "setpts=3*PTS";
            else if (speed == 5)
                filter = "setpts=3.5*PTS";

            // filter came from speed: 1 gives 1.5*PTS, 2 gives 2*PTS, and each step adds 0.5, up
            // to 3.5*PTS at 5. At speed 3 every timestamp is multiplied by 2.5, so a 10 s clip
            // lasts about 25 s.
            VideoProcessor.applyFilter(videoPath, filter, outputPath);

            // Asks the media scanner to index the new .mp4 so gallery apps can list it; with a
            // null callback no completion notice arrives.
            MediaScannerConnection.scanFile(
                    VideoSlowMotionActivity.this,
                    new String[]{outputPath},
                    new String[]{"video/mp4"}, null);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showDone(result);
        }

        protected void showDone(Void result) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

    }
}
