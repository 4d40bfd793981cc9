/*
 * Plays a video whose path arrives in the intent extra "key", keeps a seek bar and time label in
 * step with playback, and on a tap of muteButton saves the frame at the current position. The tap
 * stores the playback position, and captureSnapshot decodes that frame with MediaMetadataRetriever
 * on the UI thread. It shows the frame full screen for one second, saves it through
 * AppUtils.saveBitmap and toasts. togglePlay and the seek-bar callbacks drive a 100 ms progress
 * loop on handler. Banner and interstitial ads load in onCreate, and the interstitial is shown
 * after each capture if ready; onDestroy releases them and stops the loop.
 */
package honey.comb.videoeditor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import unnamed.PressEffect;
import unnamed.BaseActivity;
import unnamed.AppUtils;

import java.io.IOException;

public class VideoToImgConvertActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    private Button muteButton;
    private EditText secondInput;
    /**
     * Filled from the hidden secondInput on each tap; the capture itself reads only frameIndex.
     */
    private String secondValue;
    /**
     * Playback position in milliseconds at the moment of the tap, not a frame count.
     */
    private int frameIndex;
    private final Handler handler = new Handler();
    /**
     * Progress loop: position and duration are both milliseconds; it reposts itself every 100 ms
     * until removed.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatTime(videoView.getCurrentPosition()) + "");
        }
    };
    private AdView bannerAd;//Facebook ads
    private InterstitialAd interstitialAd;//facebook ads

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        //Facebook Banner and interstitial ads
        setupBanner();
        // Ads come after setContentView because setupBanner looks up banner_container in the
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
        // Only action_home reports true directly; other items defer to the superclass.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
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

        // Sets videoPath, which Uri.parse and captureSnapshot both depend on.
        loadVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        // The seconds field is hidden here, so its text is normally empty.
        secondInput.setVisibility(View.GONE);
        PressEffect.attach(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondValue = secondInput.getText().toString();
                // The position is captured before captureSnapshot, which reads it from this field
                // rather than a parameter.
                frameIndex = videoView.getCurrentPosition();
                captureSnapshot();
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
     * Stops updates while dragging so the loop does not fight the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before reposting leaves one pending loop; the seek target is the dragged
        // millisecond value.
        handler.removeCallbacks(progressRunnable);
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgress();
    }


    /**
     * Repeats the capture path wired in initViews, plus the play toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMute:
                secondValue = secondInput.getText().toString();
                frameIndex = videoView.getCurrentPosition();
                captureSnapshot();
                showInterstitial();
                break;
            case R.id.btnvideoPlay:
                togglePlay();
                break;
        }
    }

    /**
     * For example, a position of 2500 ms becomes 2,500,000 µs; the one-argument getFrameAtTime
     * picks the nearest sync frame, so the image can come from a nearby keyframe.
     */
    public void captureSnapshot() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        // position is in milliseconds, the retriever expects microseconds
        final Bitmap bitmap = m.getFrameAtTime(frameIndex * 1000L);
        // release is declared to throw IOException; a failure is only logged and the bitmap
        // already fetched is still used.
        try {
            m.release();
        } catch (IOException e) {
            Log.e("VideoToImg", "Retriever not released", e);
        }

        // A null bitmap means no frame could be decoded at that time, so nothing is shown or
        // saved.
        if (bitmap == null) {
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        } else {
            getWindowManager().getDefaultDisplay();

            final Dialog snapdialog = new Dialog(this);
            snapdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            snapdialog.setContentView(R.layout.dialog_snapshot);
            // Not cancelable, so only the timer below closes the dialog.
            snapdialog.setCancelable(false);

            Window window = snapdialog.getWindow();
            // Fills the screen without dimming what lies behind it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ImageView imageView = (ImageView) snapdialog
                    .findViewById(R.id.imgSnapshot);


            imageView.setImageBitmap(bitmap);
            snapdialog.show();
            // Saves the same bitmap shown in the dialog, after the dialog is displayed.
            AppUtils.saveBitmap(this, bitmap);

            Toast.makeText(this, "Captured Snapshot", Toast.LENGTH_LONG).show();

            // This local handler shadows the field; it closes the dialog after 1000 ms.
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    snapdialog.dismiss();
                }
            };
            handler.postDelayed(run, 1000);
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
     * Shows only when interstitialAd exists and is loaded. Otherwise the capture goes on
     * without an ad.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Loads one interstitial now and another after each dismissal, so a later capture can find one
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
     * Releases both ads and stops the progress loop before the superclass teardown; the snapshot
     * dialog's timer is separate.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) bannerAd.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
