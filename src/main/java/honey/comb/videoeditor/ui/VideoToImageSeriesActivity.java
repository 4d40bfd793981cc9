/*
 * Plays a video whose path arrives in the intent extra "key" and keeps a seek bar and time label
 * in step with playback. On a tap of muteButton it exports images from the video in the background
 * through VideoProcessor.extractImageSeries, passing the text typed into secondInput. initViews
 * loads the path and wires the views; togglePlay starts playback and the 100 ms progress loop on
 * handler; seek-bar touches pause and restart that loop. ConvertTask builds the output path,
 * creates folders, runs the export behind a modal dialog and then reports "Done". Banner and
 * interstitial ads load in onCreate, and the interstitial is shown after each tap if ready;
 * onDestroy releases the ads, stops the loop and closes any dialog.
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
import android.widget.EditText;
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

import unnamed.PressEffect;
import unnamed.BaseActivity;
import unnamed.VideoProcessor;
import unnamed.AppUtils;

public class VideoToImageSeriesActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    private EditText secondInput;
    /**
     * Raw text from secondInput, read on each tap and handed unparsed to extractImageSeries by
     * ConvertTask.
     */
    private String secondValue;
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    /**
     * Progress loop: both values are VideoView milliseconds, so progress and max share one unit;
     * setting max on each tick lets the bar pick up the duration once playback has begun.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // The runnable reposts itself, so the loop keeps running while paused; only seek-bar
            // touches and onDestroy remove it.
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatTime(videoView.getCurrentPosition()) + "");
        }
    };
    private AdView bannerAd;//Facebook ads
    private InterstitialAd interstitialAd;//facebook ads

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_series);

        //Facebook banner and interstitial ads
        setupBanner();
        // Ads are set up after setContentView because setupBanner looks up banner_container in the
        // inflated layout.
        setupInterstitial();

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_home is handled here and reports true; every other item's result comes from
        // the superclass.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and drops activities above
                // it; finish also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;            
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);

        muteButton = (Button) findViewById(R.id.btnMute);
        secondInput = (EditText) findViewById(R.id.edtSecond);


        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // Must run before Uri.parse, since videoPath is only set by loadVideoPath.
        loadVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Export trigger: the button scales to 0.89 on press, and a tap starts one ConvertTask
        // when the field is not empty.
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                secondValue = secondInput.getText().toString();
                // Only emptiness is checked; any non-empty text, numeric or not, goes to the
                // export.
                if (secondInput.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {  
                    new ConvertTask().execute();
                }

                // Runs on every tap, including the empty-input case where no export starts.
                showInterstitial();
            }
        });
    }
 

    /**
     * The icon shows the next action: pause while playing, play while paused.
     */
    public void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            startPlayback();
        }
    }

    @SuppressWarnings("deprecation")
    private void startPlayback() {
        videoView.start();
        scheduleProgress();
    }

    private void scheduleProgress() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Reads the string extra "key"; the launching intent must carry extras with that key.
     */
    public void loadVideoPath() {
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("key");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops updates while dragging so the loop does not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before reposting leaves a single pending loop; the video seeks to the dragged
        // millisecond position.
        handler.removeCallbacks(progressRunnable);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgress();
    }


    /**
     * Same export path as the PressEffect listener in initViews, plus the play toggle for
     * btnvideoPlay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMute:
                secondValue = secondInput.getText().toString();
                if (secondInput.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {  
                    new ConvertTask().execute();
                }

                showInterstitial();
                break;
            case R.id.btnvideoPlay:
                togglePlay();
                break;
            
        }
    }

    /**
     * One export per instance: onPreExecute and onPostExecute run on the UI thread, doInBackground
     * on a worker thread.
     */
    class ConvertTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        private ConvertTask() {
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onDestroy can dismiss it; being non-cancelable and
            // modal, it blocks further taps until the export returns.
            progressDialog = new ProgressDialog(VideoToImageSeriesActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A 24-hour timestamp ordered hour_minute_second_day_month_year, which keeps each
            // export's file names apart.
            String formattedDate = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The literal "%d" stays in the path handed to VideoProcessor.extractImageSeries.
            // Nothing here substitutes it.
            outputPath = AppUtils.rootPath + getResources().getString(R.string.app_name) + "/" + AppUtils.imageFolder + "/ImageSeries_%d" + formattedDate + ".jpg";

            // mkdir creates one level only, so the app folder must exist before the image
            // subfolder below; return values are ignored.
            File folderFile = new File(AppUtils.rootPath
                    + getResources().getString(R.string.app_name));
            if (!folderFile.exists()) {
                folderFile.mkdir();
            }

            File subFolderFile = new File(AppUtils.rootPath
                    + getResources().getString(R.string.app_name) + "/" + AppUtils.imageFolder);
            if (!subFolderFile.exists()) {
                subFolderFile.mkdir();
            }
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);

            // Blocks the worker thread until extraction returns; nothing is checked afterwards, so
            // "Done" follows any return.
            VideoProcessor.extractImageSeries(videoPath, secondValue, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a 50dp-high banner, adds it to banner_container, logs load errors and starts loading.
     */
    private void setupBanner() {
        // Instantiate a BannerView
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Banner Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }


        });

        //load the ad
        bannerAd.loadAd();
    }

    /**
     * Shows only when interstitialAd exists and is loaded. Otherwise the tap goes on
     * without an ad.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Loads one interstitial now and another after each dismissal, so a later tap can find one
     * ready.
     */
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());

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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                //load the next interstitial ad
                interstitialAd.loadAd();
            }
        });

        //load the interstitial ad
        interstitialAd.loadAd();
    }

    /**
     * Ads are destroyed and the loop removed before super so no callback touches released views;
     * the export dialog is dismissed if one was created.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) bannerAd.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
        handler.removeCallbacks(progressRunnable);
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
