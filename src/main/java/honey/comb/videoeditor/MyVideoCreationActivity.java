/*
 * Shows the app's saved videos in a three-column grid with thumbnails, names and sizes, and lets
 * the user open, share or delete each one, with banner and interstitial ads around it. onCreate
 * calls loadVideos, which shows either the grid or a placeholder layout, depending on the list
 * returned by MediaFiles.listVideos, and then starts both ads. VideoAdapter binds each path to a
 * VideoViewHolder and wires the row tap and the options button. Opening and sharing then try to
 * show the interstitial, which is reloaded after each dismissal. A confirmed delete removes the
 * file and replaces the adapter with one built from a fresh listing, and onDestroy releases both
 * ad objects.
 */
package honey.comb.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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

import java.io.File;
import java.util.ArrayList;

import unnamed.OptionsPopup;
import unnamed.PopupItem;
import unnamed.BaseActivity;
import com.bumptech.glide.Glide;
import unnamed.MediaFiles;

public class MyVideoCreationActivity extends BaseActivity {
    private RecyclerView videoList;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false and
     * tapping a row sets it to true.
     */
    public static boolean videoOpened = false;
    ImageView noVideoImage;
    TextView noVideoText;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Placeholder layout shown instead of videoList when there are no videos; the two are kept in
     * opposite visibility states.
     */
    LinearLayout noVideoLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadVideos and loadBannerAd run, because both look up
        // views by id in it.
        setContentView(R.layout.activity_my_video_list);
        loadVideos();
        videoOpened = false;
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Looks up the list views each time it runs and chooses between placeholder and grid by the
     * size of the listing for the app-name string. An empty list hides the grid; otherwise the
     * grid gets a fixed size, a vertical three-column layout and a new VideoAdapter.
     */
    public void loadVideos() {
        noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        videoList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        noVideoText = (TextView) findViewById(R.id.novideotext);

        ArrayList<String> listOfAllVideos = MediaFiles.listVideos(getResources().getString(R.string.app_name));
        if (listOfAllVideos.size() == 0){
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        }else{
            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            videoList.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            videoList.setLayoutManager(gridLayoutManager);
            // The adapter receives the result of a second listVideos call, not the list counted
            // above, so its rows come from this later listing.
            final VideoAdapter videoAdapter = new VideoAdapter(this, MediaFiles.listVideos(getResources().getString(R.string.app_name)));
            videoList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the list of video file paths, and each row index is a position in videoPaths. The
     * popup field is replaced on every options tap.
     */
    public class VideoAdapter extends RecyclerView.Adapter {
        private OptionsPopup optionsPopup;
        private Context context;
        public ArrayList<String> videoPaths; //List of videoPaths

        public VideoAdapter(Context context, ArrayList<String> videoPaths) {
            this.context = context;
            this.videoPaths = videoPaths;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than an exception.
            return videoPaths != null ? videoPaths.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns holders made by createItem.
            bindItem((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItem(viewGroup, i);
        }

        public void bindItem(VideoViewHolder holder, int i) {
            String filePath = videoPaths.get(i);
            // The shown name comes from MediaFiles.getFileName given the path, the app-name folder
            // with a trailing slash, and the .mp4 extension.
            String filename = MediaFiles.getFileName(filePath, getResources().getString(R.string.app_name) + "/", ".mp4");
            // Glide loads the file path as a bitmap into the row's thumbnail view.
            Glide.with(context).load(filePath).asBitmap().into(holder.thumbnail);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            // Size is in whole kilobytes, truncated by integer division, and above 1024 KB it is
            // shown in whole megabytes, truncated again. For 3,500,000 bytes: 3500000/1024 = 3417
            // KB, which is over 1024, so 3417/1024 = 3 and the text reads 3MB. Exactly 1024 KB
            // stays as 1024KB, and a missing file has length 0, giving 0KB.
            int file_size = (int) (new File(filePath).length() / 1024L);
            if (file_size > 1024) {
                holder.sizeText.setText(file_size / 1024 + "MB");
            } else {
                holder.sizeText.setText(file_size + "KB");
            }
            holder.nameText.setText(filename);
        }

        /**
         * Inflates one grid row and attaches both click listeners once per holder. The listeners
         * read the holder's current adapter position at click time, so a recycled holder maps to
         * whatever row it shows then.
         */
        public VideoViewHolder createItem(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_image_item_row, viewGroup, false);
            final VideoViewHolder holder = new VideoViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    // The adapter position indexes videoPaths, the list that this grid shows.
                    String file = videoPaths.get(adapterPosition);
                    videoOpened = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", file);

                    // setDataAndType on the next line replaces this parsed URI with a file URI and
                    // sets a video MIME type, so the system offers video players.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file));
                    intent.setDataAndType(Uri.fromFile(new File(file)), "video/*");
                    startActivity(intent);
                    showInterstitialAd();
                }

            });
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These are static defaults applied to every OptionsPopup. The instance colors
                    // set below override them for this popup.
                    OptionsPopup.setDefaultBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    OptionsPopup.setDefaultTextColor(Color.BLACK);
                    // The numbers are the ids passed to PopupItem; the handler below picks actions
                    // by title, not by id.
                    PopupItem delete = new PopupItem(2, "Delete", R.drawable.delete);
                    PopupItem share = new PopupItem(1, "Share", R.drawable.share);
                    share.setMultiLine(false);
                    delete.setMultiLine(false);
                    // A new popup is built on every options tap, replacing the one previously held
                    // in optionsPopup.
                    optionsPopup = new OptionsPopup(getApplicationContext(), 1);
                    optionsPopup.setBackgroundColorResource(R.color.white);
                    optionsPopup.setTextColorResource(R.color.black);
                    optionsPopup.addItems(delete, share);
                    optionsPopup.setHighlightColor(Color.YELLOW);
                    optionsPopup.show(view);
                    optionsPopup.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {

                        @Override
                        public void onItemClick(PopupItem item) {
                            final String title = item.getTitle();

                            // Actions are chosen by comparing titles, so these strings must match
                            // the titles given to the PopupItems above.
                            if(title.equals("Delete")){
                                // The position is captured when Delete is picked, not when Yes is
                                // pressed later. It indexes this adapter's videoPaths.
                                final int adapterPosition = holder.getAdapterPosition();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoCreationActivity.this);
                                builder.setMessage("Are you sure to delete ?.");
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        "Yes",
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int id){
                                                // Reads the path at the position saved when Delete
                                                // was chosen, from this adapter's list.
                                                String file = videoPaths.get(adapterPosition);
                                                File target = new File(file);
                                                // The existence check skips a path that is already
                                                // gone; either way the grid is rebuilt below from a
                                                // new listing.
                                                if(target.exists()){
                                                    target.delete();
                                                }
                                                videoList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
                                                // After a delete the whole adapter is rebuilt from a
                                                // new listing rather than removing one row. This
                                                // keeps every holder's position aligned with the new
                                                // list. With no video left, the placeholder is shown.
                                                VideoAdapter videoAdapter = new VideoAdapter(MyVideoCreationActivity.this, MediaFiles.listVideos(getResources().getString(R.string.app_name)));
                                                videoList.setAdapter(videoAdapter);
                                                videoAdapter.notifyDataSetChanged();
                                                if (videoAdapter.getItemCount() == 0) {
                                                    noVideoLayout.setVisibility(View.VISIBLE);
                                                    videoList.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                builder.setNegativeButton(
                                        "No",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Cancelling only closes the dialog; the file and
                                                // the grid are left as they are.
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }else if(title.equals("Share")){
                                int adapterPosition = holder.getAdapterPosition();

                                // Share reads this adapter's own videoPaths, as open and delete do.
                                File file = new File(videoPaths.get(adapterPosition));
                                Uri uri = Uri.fromFile(file);
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                // A wildcard MIME type with the file URI in EXTRA_STREAM lets any
                                // app that accepts ACTION_SEND for any type appear in the chooser.
                                sharingIntent.setType("*/*");
                                sharingIntent.putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        "Video");
                                sharingIntent.putExtra(
                                        android.content.Intent.EXTRA_TITLE,
                                        "Video");
                                sharingIntent.putExtra(
                                        android.content.Intent.EXTRA_STREAM, uri);
                                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                // Starts the chooser through the adapter's context, titled with
                                // the share string resource, and then tries the interstitial.
                                MyVideoCreationActivity.VideoAdapter.this.context.startActivity(Intent.createChooser(sharingIntent, MyVideoCreationActivity.VideoAdapter.this.context.getString(R.string.share)));
                                showInterstitialAd();
                            }
                        }
                    });
                }

            });
            return holder;
        }


    }

    /**
     * Caches the four views of a grid row. Its own onClick does nothing, because createItem
     * attaches the row and options listeners directly.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnail;
        private LinearLayout optionLayout;
        public TextView sizeText, nameText;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail  = (ImageView) view.findViewById(R.id.ImageView);
            optionLayout = (LinearLayout) view.findViewById(R.id.option);
            sizeText = (TextView) view.findViewById(R.id.txtSize);
            nameText = (TextView) view.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before super.onDestroy, and the null checks cover an
        // activity destroyed before the ads were created.
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    private void loadBannerAd() {
        // Creates a 90dp-high banner with the placement id from banner_fb, adds it to
        // banner_container, and then starts loading. A failed load is only logged, which leaves
        // the container without an ad.
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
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
        bannerAd.loadAd();
    }

    private void showInterstitialAd() {
        // The ad is shown only when the object exists and isAdLoaded() is true; otherwise nothing
        // happens.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        // One interstitial object is kept for the activity's life. It is loaded here and again
        // after each dismissal, and showInterstitialAd displays it only once a load has finished.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reload so the next interstitial is ready
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Errors are logged only and no reload is started here, so later calls to
                // showInterstitialAd do nothing unless a load has finished.
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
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
    
}
