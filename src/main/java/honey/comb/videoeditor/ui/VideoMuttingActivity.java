/*
 * Plays a video passed in by its launching Intent and exports a copy with the audio removed.
 * initViews wires up the player, the seek bar and the export button. MuteExportTask builds a
 * timestamped output path and calls VideoProcessor.removeAudio on a worker thread, then has the
 * media scanner index the result; a progress dialog that cannot be cancelled stays up meanwhile. A
 * Runnable posted to a Handler refreshes the seek bar and time label every 100 ms during playback,
 * and stops while dragging and in onDestroy. Banner and interstitial ads load in onCreate, and an
 * interstitial is shown after each export starts if one is ready.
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

public class VideoMuttingActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created on the UI thread, so progressUpdater runs on the main Looper and may touch views.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;
    private VideoView videoView;
    private Button muteButton;
    private ImageView playButton;
    private TextView durationText;
    private SeekBar seekBar;
    private String videoPath;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Reposts itself every 100 ms until removeCallbacks cancels it. Position and duration are both
     * in milliseconds, which lets the seek bar's progress feed seekTo directly.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(""
                    + AppUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the ad setup and initViews, which find views in this layout.
        setContentView(R.layout.activity_mute_video);
        setupBannerAd();
        setupInterstitialAd();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                // Returns to an existing MainActivity and clears the activities above it; finish
                // removes this screen as well.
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

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        loadVideoPath();

        // Relies on loadVideoPath having set videoPath just above.
        final Uri videoURI = Uri.parse(videoPath);
        videoView.setVideoURI(videoURI);
        // execute shows the progress dialog at once through onPreExecute, and only then is a ready
        // interstitial shown over it.
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MuteExportTask().execute();
                showInterstitialAd();
            }
        });
    }

    /**
     * Pauses or starts the video and swaps the icon to match the next action.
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
     * The first refresh comes 100 ms after the call; after that the Runnable reposts itself.
     */
    private void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void loadVideoPath() {

        // Requires the launching Intent to carry the path under "key". With no extras, getExtras
        // returns null and the next line throws.
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("key");

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the poll so it cannot overwrite the thumb position while the user drags.
        handler.removeCallbacks(progressUpdater);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing pending runs before posting again keeps a single poll chain. For example,
        // releasing at progress 15000 seeks to 15 s.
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
                new MuteExportTask().execute();
                showInterstitialAd();
                break;
        }
    }

    /**
     * Banner load errors are logged and not retried.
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
     * Does nothing when no interstitial is loaded, so starting an export never blocks on an ad.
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
                // Loads a fresh interstitial after each dismissal for the next export.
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
     * Runs the mute export: the dialog opens on the UI thread, the work runs on a worker thread,
     * and the dialog closes back on the UI thread.
     */
    class MuteExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoMuttingActivity.this);
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss it; it closes only in onPostExecute or onDestroy.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {

            // The name has one-second resolution, so two exports in the same second share a path.
            String currentDateandTime = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();
            // The app name is appended to rootPath without a separator, so rootPath must end with
            // one. The file name is Mute_ followed by hour_minute_second_day_month_year.
            outputPath = AppUtils.rootPath
                    + getResources().getString(R.string.app_name) + "/Mute_" +
                    currentDateandTime + ".mp4";

            // mkdir creates only the last directory level, so AppUtils.rootPath must already
            // exist. A false return is ignored.
            File folder = new File(AppUtils.rootPath
                    + getResources().getString(R.string.app_name));

            if (!folder.exists()) {
                folder.mkdir();
            }

            // Blocks the worker thread until VideoProcessor returns.
            VideoProcessor.removeAudio(videoPath, outputPath);
            // Runs after removeAudio so the media scanner indexes the finished file.
            MediaScannerConnection.scanFile(VideoMuttingActivity.this,
                    new String[]{outputPath},
                    new String[]{"video/mp4"}, null);
            return null;
        }

        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground returns; unlike the export start, this
            // step shows no message.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys both ads, cancels the poll so it stops reaching into views, and closes any open
        // dialog before super.onDestroy.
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
