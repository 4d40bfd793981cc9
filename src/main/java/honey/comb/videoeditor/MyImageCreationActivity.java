/*
 * Lists the app's saved images in a three-column grid and lets the user preview, share or delete
 * each one, with Facebook banner and interstitial ads. onCreate inflates the layout and calls
 * loadImages, which takes the paths from MediaFiles.getImagePaths and either shows a placeholder
 * or hands them to ImageAdapter. ImageAdapter binds each path to an ImageViewHolder: a thumbnail
 * tap opens a still preview dialog, and the option area opens a Delete/Share popup. Delete edits
 * the adapter's own list in place and asks the media scanner to update. Preview and share call
 * showInterstitialAd, which relies on loadInterstitialAd from onCreate, and onDestroy releases
 * both ads.
 */
package honey.comb.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.MediaFiles;
import unnamed.OptionsPopup;
import unnamed.PopupItem;
import unnamed.AppUtils;

public class MyImageCreationActivity extends AppCompatActivity {

    /**
     * The grid, found in loadImages and made visible only when MediaFiles reports at least one
     * image.
     */
    RecyclerView imageList;
    LinearLayout noImageLayout;
    ImageView noImageView;
    TextView noImageText;
    /**
     * Static, so there is one value for the class; onCreate resets it to false.
     */
    public static boolean itemClicked;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image_list);

        loadImages();

        itemClicked = false;

        loadBannerAd();
        loadInterstitialAd();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Calls getImagePaths twice: once to choose between placeholder and grid, and once for the
     * list the adapter keeps. With no images no adapter is created, so the screen stays on the
     * placeholder until the activity is created again.
     */
    public void loadImages() {

        noImageLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        imageList = (RecyclerView) findViewById(R.id.recyclerview_img);
        noImageView = (ImageView) findViewById(R.id.novideoimg);
        noImageText = (TextView) findViewById(R.id.novideotext);

        ArrayList<String> myList = MediaFiles.getImagePaths(getResources().getString(R.string.app_name));

        if(myList.size() == 0){
            noImageLayout.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
        }else{
            imageList.setVisibility(View.VISIBLE);
            noImageLayout.setVisibility(View.GONE);

            imageList.setHasFixedSize(true);
            // Three columns, scrolling vertically, not reversed.
            imageList.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));

            ImageAdapter mAdapter = new ImageAdapter(this, MediaFiles.getImagePaths(getResources().getString(R.string.app_name)));
            imageList.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Keeps the list it is given and edits it on delete, so the grid and its list stay in step
     * without building a new adapter.
     */
    public class ImageAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Indexed by adapter position in every click handler.
         */
        public List<String> imagePaths;

        /**
         * Holds only the latest popup; each option tap replaces it.
         */
        private OptionsPopup shareMenu;

        public ImageAdapter(Context context, ArrayList<String> video_Data) {
            this.context = context;
            this.imagePaths = video_Data;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return (null != imagePaths ? imagePaths.size() : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createImageHolder is where this adapter makes its holders.
            ImageViewHolder mHolder = (ImageViewHolder) holder;

            bindImage(mHolder, position);
        }

        /**
         * Binds a still bitmap and a caption. This row shows no size text.
         */
        public void bindImage(ImageViewHolder holder, int position) {

            // asBitmap decodes a static image into the grid cell.
            Glide.with(context).load(imagePaths.get(position)).asBitmap().into(holder.thumbnail);

            holder.nameText.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.GONE);

            // getFileName gets AppUtils.imageFolder here, while getImagePaths is given the app
            // name. Both must name the same folder.
            String imageName = MediaFiles.getFileName(imagePaths.get(position), AppUtils.imageFolder + "/", ".jpg");
            Log.e("name", imageName);
            holder.nameText.setText(imageName);
        }

        /**
         * Listeners are attached once per holder. Each reads getAdapterPosition at click time, so
         * a recycled holder acts on the path it currently shows.
         */
        public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {

            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item_row, parent, false);
            final ImageViewHolder holder = new ImageViewHolder(v);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int clickedItem = holder.getAdapterPosition();

                    // context is the activity passed in loadImages, which gives the dialog a
                    // window to attach to.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_show_img, null);
                    view.setBackgroundResource(android.R.color.transparent);
                    builder.setView(view);

                    final AlertDialog dialog = builder.create();

                    ImageView img = (ImageView) view.findViewById(R.id.image);
                    // The preview loads the same path as the thumbnail, again as a still bitmap.
                    Glide.with(context).load(imagePaths.get(clickedItem)).asBitmap().into(img);

                    dialog.show();

                    // Shown after the preview, and only if an interstitial has finished loading.
                    showInterstitialAd();
                }
            });
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionsPopup.setDefaultBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    OptionsPopup.setDefaultTextColor(Color.BLACK);

                    // The handler compares titles, not these ids, so "Delete" and "Share" must
                    // match the strings it checks.
                    PopupItem delete = new PopupItem(2, "Delete", R.drawable.delete);
                    PopupItem share = new PopupItem(1, "Share", R.drawable.share);

                    share.setMultiLine(false);
                    delete.setMultiLine(false);

                    shareMenu = new OptionsPopup(getApplicationContext(), OrientationHelper.VERTICAL);
                    shareMenu.setBackgroundColorResource(R.color.white); // change background color
                    shareMenu.setTextColorResource(R.color.black); // change text color
                    shareMenu.addItems(delete, share);
                    shareMenu.setHighlightColor(Color.YELLOW);
                    shareMenu.show(v);

                    shareMenu.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {
                        @Override
                        public void onItemClick(PopupItem menuItem) {

                            String buttonText = menuItem.getTitle();

                            if (buttonText.equals("Delete")) {

                                // Position taken when Delete is chosen and reused in the Yes
                                // handler after the dialog.
                                final int clickedItem = holder.getAdapterPosition();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you sure to delete ?.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Read before removal. The later remove is by value,
                                                // so it drops the first entry equal to this path.
                                                String imr = imagePaths.get(clickedItem);

                                                File fdelete = new File(imr);

                                                // The entry leaves the list only when the file
                                                // existed, so a path already gone from disk stays
                                                // listed.
                                                if (fdelete.exists()) {
                                                    fdelete.delete();
                                                    imagePaths.remove(imr);
                                                }

                                                // Scanning the deleted path lets the media store
                                                // update its record; the completion callback does
                                                // nothing.
                                                MediaScannerConnection.scanFile(context, new String[]{fdelete.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                    }
                                                });

                                                // Redraws from the edited list without creating a
                                                // new adapter.
                                                notifyDataSetChanged();


                                                // A fresh MediaFiles query decides the empty case.
                                                // Only a toast reports it; the placeholder is not
                                                // shown here.
                                                if(MediaFiles.getImagePaths(getResources().getString(R.string.app_name)).size() == 0){
                                                    Toast.makeText(context, "No Image Found..", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                // No only dismisses the dialog; nothing is deleted.
                                builder.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }else if (buttonText.equals("Share")) {

                                final int clickedItem = holder.getAdapterPosition();

                                File file = new File(imagePaths.get(clickedItem));// the File to share
                                Uri uri = Uri.fromFile(file);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The wildcard type lets any app that accepts images receive the
                                // file.
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // If the task is reset from the launcher, activities started from
                                // this share are cleared from it.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                                // The chooser lets the user pick the receiving app, titled by the
                                // share string.
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));

                                // The interstitial is tried right after the chooser is started.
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
     * Looks up each row view once. Its own onClick is empty because the adapter attaches the
     * listeners.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail, videoIcon;
        LinearLayout optionLayout;
        TextView nameText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ImageView);
            videoIcon = (ImageView) itemView.findViewById(R.id.video);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.option);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * banner_container exists only after setContentView. The listener is set before loadAd so that
     * load callbacks reach it.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failure is only logged, and the container is left without an ad.
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " +
                        adError.getErrorCode());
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
     * Does nothing until the interstitial exists and is loaded, so every tap may call it.
     */
    private void showInterstitialAd() {
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * The listener is set before the first loadAd(); onInterstitialDismissed loads again.
     */
    private void loadInterstitialAd() {

        // Created once in onCreate and reloaded by the listener after each dismissal.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Reloading on each dismissal keeps an ad ready for the next preview or share.
            @Override
            public void onInterstitialDismissed(Ad ad) {

                // load the next interstitial
                interstitialAd.loadAd();

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is only logged and not retried here, so showInterstitialAd does
                // nothing until a later load succeeds.
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " +
                        adError.getErrorCode());

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The null checks let this run even if an ad object was never created.
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
