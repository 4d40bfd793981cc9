/*
 * Base for the editor screens. A subclass calls initPreview after setContentView to bind the
 * shared preview views and read the video path, then starts an ExportTask whose export writes the
 * edited file. Playback progress comes from progressUpdater on one Handler: play posts it, the
 * seek-bar touch handlers stop and restart it, and onDestroy removes it. ExportTask and onDestroy
 * share progressDialog, so a dialog still open when the screen closes is dismissed.
 */
package honey.comb.videoeditor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import honey.comb.videoeditor.MainActivity;
import honey.comb.videoeditor.R;

import java.io.File;
import java.util.Date;

import unnamed.AppUtils;
import unnamed.BaseActivity;

/**
 * What the crop, cut and audio mix screens share: the preview of the video named by the "key"
 * extra (play/pause, seek bar, time label), the home menu item, and the export task.
 */
public abstract class VideoEditorActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Package-private so the subclasses' export methods can pass it to VideoProcessor; it is null
     * until initPreview runs.
     */
    String videoPath;
    /**
     * Created on the main thread, so progressUpdater runs there and may touch the views.
     */
    private final Handler handler = new Handler();
    // The running export's dialog; onDestroy closes it with the screen.
    ProgressDialog progressDialog;

    /**
     * Reposts itself every 100 ms; the seek-bar touch handlers and onDestroy remove it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Only removeCallbacks stops this loop, so it keeps reposting while the video is
            // paused.
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    /**
     * Call after setContentView, with a layout that includes video_preview.
     */
    void initPreview() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // The starting intent must carry the "key" extra; the browse tests show the video list
        // putting the file path there.
        videoPath = getIntent().getExtras().getString("key");
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            Intent homeAct = new Intent(getApplicationContext(), MainActivity.class);
            // With MainActivity already in the back stack, CLEAR_TOP closes the activities above
            // it and brings it to the front; finish() also ends this editor.
            homeAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeAct);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // initPreview registers this handler on the play button alone; subclasses wire their
        // export buttons with their own listeners.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            videoView.start();
            handler.postDelayed(progressUpdater, 100);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the thumb is dragged, so its setProgress calls do not pull the
        // thumb back.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // The seek bar's max is the duration in milliseconds, so its progress is a position in
        // milliseconds that goes straight to seekTo before the updater restarts.
        videoView.seekTo(seekBar.getProgress());
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        // Null when no export has run on this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Writes AppUtils.rootPath + app_name + "/<prefix>_<HH_mm_ss_dd_MM_yyyy>.mp4" through export,
     * off the main thread behind the "Loading..." dialog, then shows "Done".
     */
    abstract class ExportTask extends AsyncTask<Void, Void, Void> {
        private final String prefix;

        ExportTask(String prefix) {
            this.prefix = prefix;
        }

        abstract void export(String outputPath);

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; keeping the dialog in the outer field
            // lets onDestroy reach it.
            progressDialog = new ProgressDialog(VideoEditorActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot close it while ffmpeg runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The name carries the time only to the second. Two exports with the same prefix in
            // one second get the same path, and since VideoProcessor passes -y, the later run
            // overwrites the earlier file.
            String date = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            File folder = new File(AppUtils.rootPath + getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                // mkdir makes only the app folder itself, inside the storage root.
                folder.mkdir();
            }
            String outputPath = folder + "/" + prefix + "_" + date + ".mp4";
            export(outputPath);
            // Registers the new mp4 with the media store, with no completion callback.
            MediaScannerConnection.scanFile(VideoEditorActivity.this, new String[]{outputPath},
                    new String[]{"video/mp4"}, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once export has returned.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }
    }
}
