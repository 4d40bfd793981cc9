/*
 * Plays a local video with play/pause, a seek bar and a time label. The extract button runs
 * ExtractAudioTask, which passes the video path and a timestamped .aac path to
 * VideoProcessor.extractAudio. The task shows a non-cancelable dialog on the main thread, does the
 * file work on a worker thread, then dismisses the dialog and shows a Toast. A Handler on the main
 * looper polls the VideoView every 100 ms to move the seek bar, and drag gestures stop that
 * polling and resume it after the seek. Ads load at creation and are released in onDestroy
 * together with the polling chain and the dialog.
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
 * Plays the video named by the "key" extra and writes its audio as an .aac file under
 * AppUtils.rootPath plus the app name.
 */
public class VideoToAudioConvertActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    /**
     * Bound to the main looper because it is created during activity construction, so the posted
     * updater runs where views may be changed.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    private TextView durationText;
    private String videoPath;
    private Button extractButton;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);
        loadBannerAd();
        loadInterstitialAd();
        // Runs after setContentView, because the ad container and every view used in initViews
        // come from that layout.
        initViews();
    }

    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        extractButton = (Button) findViewById(R.id.btnExtractAudio);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // Fills videoPath from the "key" extra; the URI below is parsed from it, so this call must
        // come first.
        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        PressEffect.attach(extractButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new ExtractAudioTask, and the interstitial is then offered
                // without waiting for the extraction.
                new ExtractAudioTask().execute();
                showInterstitialAd();
            }
        });
    }

    public void togglePlayback() {
        // The button icon shows the next action: the pause icon while playing, the play icon while
        // paused.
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
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Sets the seek bar max to the duration and its progress to the position, both in
     * milliseconds. For example, 30,000 of 120,000 ms puts the thumb at a quarter. It reposts
     * itself every 100 ms, and only removeCallbacks breaks the chain.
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
        // Throws if the intent has no extras, since getExtras() then returns null; the caller must
        // supply a "key" string.
        videoPath = this.getIntent().getExtras().getString("key");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halts polling during a drag so the updater does not move the thumb away from the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Seeks to the released thumb position in milliseconds, then restarts polling whether or
        // not the video is playing.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;

            case R.id.btnExtractAudio:
                new ExtractAudioTask().execute();
                showInterstitialAd();
                break;
            default:
                break;
        }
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

    private void loadBannerAd() {
        // Banner 50 dp high for the banner_fb placement id, added to banner_container. A load
        // error is only logged and leaves the container empty.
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
        // Shows the interstitial only when one has loaded; otherwise the tap just runs the
        // extraction.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        // Reloads in onInterstitialDismissed, so each closed ad is followed by a fresh request.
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
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        // Stops the repeating updater so it no longer runs after the activity is destroyed.
        handler.removeCallbacks(progressUpdater);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shares the activity's progressDialog field, which lets onDestroy dismiss the dialog of a
     * running extraction.
     */
    class ExtractAudioTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoToAudioConvertActivity.this);
            progressDialog.setIndeterminate(true);
            // Back cannot dismiss the dialog, and only showDone, or onDestroy, closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            CharSequence timeStampFormat = DateFormat
                    .format("HH_mm_ss_dd_MM_yyyy", new Date());
            // The doubled slash resolves like a single separator on Android's file system.
            // rootPath itself must end with a separator, because it is joined to the app name
            // directly.
            outputPath = AppUtils.rootPath
                    + getResources().getString(R.string.app_name)
                    + "//" + "Audio_" + timeStampFormat.toString() + ".aac";
            File f = new File(AppUtils.rootPath + getResources().getString(R.string.app_name));
            if (!f.exists()) {
                // mkdir creates just the last level, so AppUtils.rootPath must already exist.
                f.mkdir();
            }
            // System.out lines go to logcat under the System.out tag on Android.
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);

            // Input and output paths are both plain strings; the .aac name uses the same
            // hour_minute_second_day_month_year stamp, so exports in the same second collide.
            VideoProcessor.extractAudio(videoPath, outputPath);
            // Runs after extractAudio so the media scanner indexes the finished file.
            MediaScannerConnection.scanFile(
                    VideoToAudioConvertActivity.this,
                    new String[]{outputPath}, new String[]{"audio/*"},
                    null);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Called on the main thread after doInBackground returns, which makes it safe to touch
            // the dialog and show a Toast here.
            showDone(result);
        }

        protected void showDone(Void result) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

    }
}
