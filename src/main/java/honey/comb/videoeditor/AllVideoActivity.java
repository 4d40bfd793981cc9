/*
 * Lists every video in the device's external media store and sends the one the user taps to the
 * editing screen chosen by the "position" extra. On API 23 and above, onCreate checks storage read
 * permission and either loads the list at once or asks for it, with onRequestPermissionsResult
 * loading the list once it is granted. loadVideos fills the cursor field and a VideoItem list from
 * the same query. VideoAdapter shows that list, while the click handler rereads the tapped row's
 * path from the cursor. A banner and an interstitial ad load at start, the interstitial is shown
 * after an editor is launched, and both are destroyed in onDestroy.
 */
package honey.comb.videoeditor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import honey.comb.videoeditor.ui.AudioPlusVideoActivity;
import honey.comb.videoeditor.ui.VideoCroppingActivity;
import honey.comb.videoeditor.ui.VideoFastMotionActivity;
import honey.comb.videoeditor.ui.VideoMuttingActivity;
import honey.comb.videoeditor.ui.VideoResizeActivity;
import honey.comb.videoeditor.ui.VideoRotationActivity;
import honey.comb.videoeditor.ui.VideoSlowMotionActivity;
import honey.comb.videoeditor.ui.VideoToAudioConvertActivity;
import honey.comb.videoeditor.ui.VideoToGifConvertActivity;
import honey.comb.videoeditor.ui.VideoToImageSeriesActivity;
import honey.comb.videoeditor.ui.VideoToImgConvertActivity;
import honey.comb.videoeditor.ui.VideoTrimmingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import com.bumptech.glide.Glide;
import unnamed.VideoItem;

public class AllVideoActivity extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Query result shared by loadVideos and the row click handler; its row order must match the
     * adapter list, because a tapped adapter position is used directly as a cursor row index.
     */
    Cursor cursor;
    LinearLayout noVideoLayout;
    ImageView noVideoImage;

    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initViews();

        noVideoLayout = findViewById(R.id.linNoVideo);
        noVideoImage = findViewById(R.id.novideoimg);

        // Runtime permission checks exist only from API 23; on older versions the videos load
        // straight away.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();

            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 5 is matched in onRequestPermissionsResult, which loads the list
                // when the grant arrives.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        5);
            }
        } else {
            loadVideos();
        }

        // Ads load whether or not the permission was granted.
        loadBannerAd();
        loadInterstitialAd();
    }

    public void initViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.ListView);
    }


    /**
     * Runs one media store query over all external videos with no selection or sort order and
     * copies each row into a VideoItem in cursor order. It then shows either the list or the
     * empty-state layout.
     */
    public void loadVideos() {

        // The projection constants resolve to the column names "_id", "_data", "title", "duration"
        // and "_size", which are the strings looked up in the loop below.
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        this.cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        ArrayList<VideoItem> videos = new ArrayList<>();
        // moveToFirst returns false on an empty result, so the loop body never runs and the
        // empty-state layout is shown.
        if (this.cursor.moveToFirst()) {
            do {
                VideoItem video = new VideoItem();
                this.cursor.getInt(this.cursor.getColumnIndex("_id"));
                video.setPath(this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data")));
                video.setTitle(this.cursor.getString(this.cursor.getColumnIndexOrThrow("title")));
                video.setDuration(this.cursor.getString(this.cursor.getColumnIndexOrThrow("duration")));
                video.setSize(this.cursor.getString(this.cursor.getColumnIndexOrThrow("_size")));
                videos.add(video);
            } while (this.cursor.moveToNext());
        }

        // With zero videos, the empty-state layout is shown and the list hidden; otherwise a
        // vertical layout manager and a new adapter are set on each call.
        if (videos.size() > 0) {

            noVideoLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);

            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            VideoAdapter videoAdapter = new VideoAdapter(this, videos);
            this.recyclerView.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
    }

    // Index of the editing tool picked in CategoryActivity
    int getPosition() {
        // The default of 0 means an intent without the extra opens the crop tool when a video is
        // tapped.
        return getIntent().getIntExtra("position", 0);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 5, used by onCreate and by the re-request below, is handled; any other
        // code falls to default and does nothing.
        switch (requestCode) {
            case 5:
                // An empty grantResults array is treated as not granted, so the list loads only on
                // an explicit grant of the first permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    loadVideos();
                else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Ask again until storage access is granted, unless the user chose not to be
                    // asked again
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Holds the views of one row; clicks are wired to itemView in buildViewHolder, not through
     * this class's onClick.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
        TextView detailText;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ImageView);
            // sizeText is the view that bindItem fills with the KB or MB size string.
            this.sizeText = (TextView) view.findViewById(R.id.TextView);
            this.detailText = (TextView) view.findViewById(R.id.txtSize);
            this.nameText = (TextView) view.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Adapts the VideoItem list built by loadVideos; rows are created by buildViewHolder and
     * filled by bindItem.
     */
    public class VideoAdapter extends RecyclerView.Adapter {
        private Context context;
        public List<VideoItem> videos;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.buildViewHolder(parent, viewType);
        }

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            // A null list yields no rows instead of throwing.
            return this.videos != null ? this.videos.size() : 0;
        }

        /**
         * Loads the thumbnail with Glide from the item's path, then shows the file's size as read
         * from disk rather than the stored size column.
         */
        public void bindItem(VideoViewHolder holder, int position) {
            Glide.with(this.context).load(this.videos.get(position).path).into(holder.thumbnail);
            // File size in KB
            int file_size = (int) (new File(this.videos.get(position).getPath()).length() / 1024L);
            // Sizes over 1024 KB are shown in whole megabytes by integer division: 5,300,000 bytes
            // is 5175 KB and shows "5MB", and 800,000 bytes is 781 KB and shows "781KB". A missing
            // file has length 0 and shows "0KB".
            if (file_size > 1024) {
                holder.sizeText.setText((file_size / 1024) + "MB");
            } else {
                holder.sizeText.setText(file_size + "KB");
            }
            holder.nameText.setText(this.videos.get(position).getName());
        }

        /**
         * Inflates one row and attaches a click listener that reads the tapped row's path from the
         * cursor, puts it in a Bundle under "key" and opens the editor chosen by getPosition().
         */
        public VideoViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            final VideoViewHolder viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_video_item, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // getAdapterPosition returns -1 when the holder is no longer bound;
                    // moveToPosition(-1) returns false, so such a tap does nothing.
                    int position = viewHolder.getAdapterPosition();
                    // The adapter position is valid as a cursor row only because loadVideos added
                    // exactly one item per row, in cursor order.
                    if (AllVideoActivity.this.cursor.moveToPosition(position)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key", AllVideoActivity.this.cursor.getString(AllVideoActivity.this.cursor.getColumnIndexOrThrow("_data")));

                        // Cases 0 to 11 follow the order of the labels in
                        // CategoryActivity.getItems; any other value starts nothing.
                        switch (getPosition()) {
                            case 0:
                                // Each case starts its editor with the path bundle, finishes this
                                // list so Back from the editor skips it, then shows the
                                // interstitial if one is loaded.
                                Intent intCrop = new Intent(AllVideoActivity.this, VideoCroppingActivity.class);
                                intCrop.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intCrop);
                                finish();
                                showInterstitial();
                                break;
                            case 1:
                                Intent intTrim = new Intent(AllVideoActivity.this, VideoTrimmingActivity.class);
                                intTrim.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intTrim);
                                finish();
                                showInterstitial();
                                break;
                            case 2:
                                Intent intSlowVideo = new Intent(AllVideoActivity.this, VideoSlowMotionActivity.class);
                                intSlowVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intSlowVideo);
                                finish();
                                showInterstitial();
                                break;
                            case 3:
                                Intent intFastVideo = new Intent(AllVideoActivity.this, VideoFastMotionActivity.class);
                                intFastVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intFastVideo);
                                finish();
                                showInterstitial();
                                break;
                            case 4:
                                Intent intGifVideo = new Intent(AllVideoActivity.this, VideoToGifConvertActivity.class);
                                intGifVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intGifVideo);
                                finish();
                                showInterstitial();
                                break;
                            case 5:
                                Intent intMuteVideo = new Intent(AllVideoActivity.this, VideoMuttingActivity.class);
                                intMuteVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intMuteVideo);
                                finish();
                                showInterstitial();
                                break;
                            case 6:
                                Intent intResizeVideo = new Intent(AllVideoActivity.this, VideoResizeActivity.class);
                                intResizeVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intResizeVideo);
                                finish();
                                showInterstitial();
                                break;
                            case 7:
                                Intent intToAudio = new Intent(AllVideoActivity.this, VideoToAudioConvertActivity.class);
                                intToAudio.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intToAudio);
                                finish();
                                showInterstitial();
                                break;
                            case 8:
                                Intent intAudioMix = new Intent(AllVideoActivity.this, AudioPlusVideoActivity.class);
                                intAudioMix.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intAudioMix);
                                finish();
                                showInterstitial();
                                break;
                            case 9:
                                Intent intToImage = new Intent(AllVideoActivity.this, VideoToImgConvertActivity.class);
                                intToImage.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intToImage);
                                finish();
                                showInterstitial();
                                break;
                            case 10:
                                Intent intToImageSeries = new Intent(AllVideoActivity.this, VideoToImageSeriesActivity.class);
                                intToImageSeries.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intToImageSeries);
                                finish();
                                showInterstitial();
                                break;
                            case 11:
                                Intent intRotateVideo = new Intent(AllVideoActivity.this, VideoRotationActivity.class);
                                intRotateVideo.putExtras(bundle);
                                AllVideoActivity.this.startActivity(intRotateVideo);
                                finish();
                                showInterstitial();
                                break;  
                        }
                    }
                }
            });
            return viewHolder;
        }
    }

    /**
     * Creates a BANNER_HEIGHT_90 banner for the ID in the banner_fb string, adds it to
     * banner_container and starts loading it; only load errors are handled, by logging the message
     * and code.
     */
    private void loadBannerAd() {
        bannerAdView = new AdView(getApplicationContext(), getResources().getString(R.string
                .banner_fb), AdSize.BANNER_HEIGHT_90);
        LinearLayout container = findViewById(R.id.banner_container);
        container.addView(bannerAdView);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.e("Banner Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
        });

        bannerAdView.loadAd();
    }

    /**
     * Does nothing when interstitialAd is null or isAdLoaded() returns false.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Creates the interstitial for the ID in the interstitial_fb string and starts the first load;
     * showInterstitial can only display it after that load completes.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string
                .interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads a fresh ad after each dismissal so a later showInterstitial call can find
                // one ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects created in onCreate before the activity is torn down.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
