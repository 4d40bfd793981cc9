/*
 * Plays a local video with play/pause, a seek bar and a time label. An export button runs
 * GifConvertTask, which passes the video path and a timestamped .gif path to
 * VideoProcessor.convertToGif. The task shows a non-cancelable dialog on the main thread, builds
 * the path and directory and converts on a worker thread, then dismisses the dialog with a Toast.
 * A main-looper Handler polls the VideoView every 100 ms to move the seek bar, with drag gestures
 * stopping and restarting it. Ads load in onCreate and are released in onDestroy together with the
 * polling chain and the dialog.
 */
package honey.comb.videoeditor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
 * Plays the video named by the "key" extra and writes a .gif copy under AppUtils.rootPath plus
 * the app name. The btnMute button starts the conversion.
 */
public class VideoToGifConvertActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    /**
     * Created during construction on the main thread, so its looper is the UI one and
     * progressUpdater can update views.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the ad and view setup below, because both look up views in
        // it.
        setContentView(R.layout.activity_gif);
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
            // CLEAR_TOP brings back an existing MainActivity and closes the activities stacked
            // above it; finish() closes this screen too.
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

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        // videoPath comes from the "key" extra read just above; the VideoView plays whatever URI
        // that string parses to.
        videoView.setVideoURI(uri);

        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new GifConvertTask per tap; the interstitial is offered right after, while the
                // conversion runs.
                new GifConvertTask().execute();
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
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        // Schedules the first poll 100 ms after playback starts; pausing does not cancel it.
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Keeps the seek bar in milliseconds by setting max to the duration and progress to the
     * position. At 45,000 of 90,000 ms the thumb is halfway. The runnable reposts itself every 100
     * ms.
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
        // Requires extras on the intent: getExtras() is null without them and the call throws.
        videoPath = this.getIntent().getExtras().getString("key");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the thumb is held, so the user's drag is not overwritten.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Jumps playback to the chosen millisecond and resumes polling, even if playback is
        // paused.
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
                new GifConvertTask().execute();
                showInterstitialAd();
                break;
            default:
                break;
        }
    }

    private void loadBannerAd() {
        // Banner placement id comes from the banner_fb string. Failures are logged with their
        // message and code, and nothing else happens.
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
        // Skipped silently if no interstitial has loaded yet.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        // onInterstitialDismissed requests a new ad, so one can be ready for the next conversion.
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
        // Ends the 100 ms polling chain before the views go away, and dismisses the dialog so no
        // window is leaked.
        handler.removeCallbacks(progressUpdater);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The activity's progressDialog field holds this task's dialog, letting onDestroy close it
     * while the conversion is still running.
     */
    class GifConvertTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    VideoToGifConvertActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so Back does not close it. Only showDone, or onDestroy, does.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            CharSequence timeStampFormat = DateFormat
                    .format("HH_mm_ss_dd_MM_yyyy", new Date());
            // Same hour_minute_second_day_month_year stamp as the other exports, joined directly
            // after "Gif"; rootPath needs a trailing separator because it is joined to the app
            // name directly.
            outputPath = AppUtils.rootPath
                    + getResources().getString(R.string.app_name)
                    + "/" + "Gif" + timeStampFormat.toString() + ".gif";
            File f = new File(AppUtils.rootPath + getResources().getString(R.string.app_name));
            if (!f.exists()) {
                // mkdir creates only the final directory, so AppUtils.rootPath must already
                // exist.
                f.mkdir();
            }
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            // Reads videoPath and writes outputPath, both set on this worker thread or before the
            // task started.
            VideoProcessor.convertToGif(videoPath, outputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground returns.
            showDone(result);
        }

        protected void showDone(Void result) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

    }
}
