/*
 * Lists the app's saved GIFs in a three-column grid and lets the user preview, share or delete
 * each one, with Facebook banner and interstitial ads shown around them. onCreate inflates the
 * layout and then calls loadGifs. loadGifs asks MediaFiles whether any GIF exists; if one does, it
 * scans the app-named folder on external storage itself and hands the paths that pass its filter
 * to GifAdapter. GifAdapter binds each path to a GifViewHolder and attaches the click handlers: a
 * thumbnail tap opens an animated preview dialog, and the option area opens a Delete/Share popup.
 * Preview and share call showInterstitialAd, which depends on loadInterstitialAd having run in
 * onCreate, and onDestroy releases both ads.
 */
package honey.comb.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import unnamed.MediaFiles;
import unnamed.OptionsPopup;
import unnamed.PopupItem;

public class MyGifCreationActivity extends AppCompatActivity {

    /**
     * The grid. loadGifs looks it up, and the delete handler looks it up again before swapping in
     * a new adapter.
     */
    private RecyclerView gifList;
    /**
     * Placeholder shown instead of the grid when there is no GIF, both at load time and after a
     * delete empties the list.
     */
    LinearLayout noVideoLayout;
    ImageView noVideoImage;
    TextView noVideoText;
    /**
     * Static, so there is one value for the class across instances. onCreate resets it to false
     * and a thumbnail tap sets it to true.
     */
    public static boolean itemClicked;

    /**
     * Both ads are created in onCreate and released in onDestroy.
     */
    private AdView bannerAd;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gif_list);
        loadGifs();
        itemClicked = false;

        loadBannerAd();
        loadInterstitialAd();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Chooses between placeholder and grid from MediaFiles.getGifPaths. When GIFs exist, the grid
     * content comes from this method's own scan of the folder, not from that list.
     */
    public void loadGifs() {

        noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        gifList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        noVideoText = (TextView) findViewById(R.id.novideotext);

        // Only the size of this list is read; it is not what the adapter shows.
        ArrayList<String> myList = MediaFiles.getGifPaths(getResources().getString(R.string.app_name));

        if (myList.size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            gifList.setVisibility(View.GONE);
        } else {

            gifList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);

            // Filled by the scan below. It stays empty, giving an empty grid, when listFiles
            // returns null because the folder is missing or cannot be read.
            ArrayList<String> gifImagePaths = new ArrayList<String>();
            gifImagePaths.clear();

            // The folder is named by the app_name string and sits under the external storage root.
            File dir = new File(Environment.getExternalStorageDirectory(), "/"+getResources().getString(R.string.app_name));
            File[] fileList = dir.listFiles();

            if (fileList != null) {

                // Subdirectories are only logged, not descended into, so GIFs in nested folders
                // never appear.
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isFile()) {
                        String mFileName = fileList[i].getName();

                        Log.e("File ", mFileName);

                        // only GIFs larger than 1 KB are listed
                        if (fileList[i].getName().contains(".gif")) {
                            File fileCheck = new File(fileList[i].getPath().toString());
                            // The name test matches ".gif" anywhere in the name, so "clip.gif.bak"
                            // also qualifies. The size is in bytes: a 1024-byte file is dropped
                            // and a 1025-byte file is kept.
                            if (fileCheck.length() > 1024) {
                                gifImagePaths.add(fileList[i].getPath());
                                Log.e("path", fileList[i].getPath().toString());
                            }
                        }

                    } else if (fileList[i].isDirectory()) {
                        Log.e("Directory ", fileList[i].getName());
                    }
                }
                // Reverses whatever order listFiles returned; the scan itself does not sort.
                Collections.reverse(gifImagePaths);
            }


            // Tells RecyclerView that its own size does not depend on adapter content, so item
            // changes need no relayout of the list itself.
            gifList.setHasFixedSize(true);
            // Three columns, scrolling vertically, not reversed.
            gifList.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));


            GifAdapter mAdapter = new GifAdapter(this, gifImagePaths);
            gifList.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Code here will be triggered once the button is pressed!
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Keeps the path list it was built with and never edits it. After a delete, the activity
     * replaces the whole adapter instead.
     */
    public class GifAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Read by the click handlers, whose adapter positions index into it.
         */
        public ArrayList<String> gifPaths;


        //Constructor
        public GifAdapter(Context context, ArrayList<String> gifPaths) {
            this.context = context;
            this.gifPaths = gifPaths;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGifHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of failing.
            return (null != gifPaths ? gifPaths.size() : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createGifHolder is where this adapter makes its holders.
            GifViewHolder mHolder = (GifViewHolder) holder;

            bindGif(mHolder, position);
        }

        /**
         * position must be below getItemCount, which RecyclerView ensures when it binds.
         */
        public void bindGif(GifViewHolder holder, int position) {
            String path = gifPaths.get(position);

            // MediaFiles gets the folder prefix and the extension along with the path, and its
            // result becomes the caption.
            String gifName = MediaFiles.getFileName(path, getResources().getString(R.string.app_name) + "/", ".gif");

            // asBitmap loads a still frame, so grid cells do not animate; the preview dialog loads
            // without it so the GIF plays.
            Glide.with(context).load(path).asBitmap()
                    .into(holder.thumbnail);

            holder.sizeText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);

            File fileCheck = new File(path);
            // Size is shown in whole units, truncated at each division. For example, 3 500 000
            // bytes gives 3417 KB, which is over 1024, so 3417 / 1024 = 3 and the text is "3MB";
            // 500 000 bytes gives "488KB". Exactly 1024 KB stays "1024KB" because the test is
            // strict, and a missing file has length 0 and shows "0KB".
            int size = (int) (fileCheck.length() / 1024);

            if (size > 1024) {
                size = size / 1024;
                holder.sizeText.setText(size + "MB");
            } else {
                holder.sizeText.setText(size + "KB");
            }

            // The shared row layout has a video badge that GIF rows hide.
            holder.videoIcon.setVisibility(View.GONE);
            holder.nameText.setText(gifName);
        }

        /**
         * Listeners are attached once per holder, not on each bind. Each handler therefore asks
         * the holder for its adapter position at click time, so a recycled holder picks the path
         * it currently shows.
         */
        public GifViewHolder createGifHolder(ViewGroup parent, int viewType) {

            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item_row, parent, false);
            final GifViewHolder holder = new GifViewHolder(v);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This adapter position indexes gifPaths, the list that this grid shows.
                    int clickedItem = holder.getAdapterPosition();
                    String clickedGifPath = gifPaths.get(clickedItem);
                    itemClicked = true;

                    Bundle extras = new Bundle();
                    extras.putString("key", clickedGifPath);

                    // Built on the activity rather than the application context, so the dialog has
                    // a window to attach to.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyGifCreationActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_show_img, null);
                    // A transparent background leaves only the image visible in the dialog.
                    view.setBackgroundResource(android.R.color.transparent);
                    builder.setView(view);

                    final AlertDialog dialog = builder.create();
                    ImageView gifImageView = (ImageView) view.findViewById(R.id.image);

                    // Loading through a GlideDrawableImageViewTarget without asBitmap lets Glide
                    // play the GIF's animation.
                    GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
                    Glide.with(getApplicationContext()).load(clickedGifPath).into(imageViewTarget);
                    dialog.show();

                    // Shown after the preview opens, and only if an interstitial has finished
                    // loading.
                    showInterstitialAd();


                }
            });
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OptionsPopup.setDefaultBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    OptionsPopup.setDefaultTextColor(Color.BLACK);

                    // The handler below matches items by title text, not by these ids, so "Delete"
                    // and "Share" must stay identical to the strings it compares.
                    PopupItem delete = new PopupItem(2, "Delete", R.drawable.delete);
                    PopupItem share = new PopupItem(1, "Share", R.drawable.share);

                    share.setMultiLine(false);
                    delete.setMultiLine(false);

                    // Each option tap replaces the popup held in the field, which keeps only the
                    // latest one.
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

                                // Captured when Delete is chosen and used later in the Yes
                                // handler, so the saved index picks the file even after the
                                // dialog.
                                final int clickedItem = holder.getAdapterPosition();
                                System.out.println("DDD-");
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyGifCreationActivity.this);
                                builder.setMessage("Are you sure to delete ?.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The path is resolved against gifPaths.
                                                String path = gifPaths.get(clickedItem);

                                                // A path that no longer exists is skipped quietly,
                                                // and the list is rebuilt anyway.
                                                File fdelete = new File(path);
                                                if (fdelete.exists()) {
                                                    fdelete.delete();

                                                }

                                                // A new adapter built from getGifPaths replaces this
                                                // one. With no GIF left, the placeholder is shown.
                                                gifList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
                                                // The new list comes from MediaFiles, not from the
                                                // folder scan in loadGifs, so MediaFiles' own
                                                // selection decides what stays visible.
                                                GifAdapter mAdapter = new GifAdapter(MyGifCreationActivity.this, MediaFiles.getGifPaths(getResources().getString(R.string.app_name)));
                                                gifList.setAdapter(mAdapter);

                                                mAdapter.notifyDataSetChanged();
                                                if (mAdapter.getItemCount() == 0) {
                                                    noVideoLayout.setVisibility(View.VISIBLE);
                                                    gifList.setVisibility(View.GONE);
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
                            } else if (buttonText.equals("Share")) {
                                // Index taken at the moment Share is chosen.
                                final int clickedItem = holder.getAdapterPosition();

                                // Share reads this adapter's own list, as delete does.
                                File file = new File(gifPaths.get(clickedItem));// the File to share
                                Uri uri = Uri.fromFile(file);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("image/gif");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // If the task is reset from the launcher, activities started from
                                // this share are cleared from it.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                                // The chooser lets the user pick the receiving app, with the share
                                // string as its title.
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

        private OptionsPopup shareMenu;

    }

    /**
     * Looks up each row view once. Its own onClick is empty because the adapter attaches listeners
     * to thumbnail and optionLayout.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail, videoIcon;
        LinearLayout optionLayout;
        TextView nameText, sizeText;

        public GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ImageView);
            videoIcon = (ImageView) itemView.findViewById(R.id.video);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.option);
            sizeText = (TextView) itemView.findViewById(R.id.txtSize);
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
     * Does nothing until the interstitial exists and is loaded, so callers may invoke it on
     * every tap.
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

        // Created once in onCreate; the listener below reloads the same object after each
        // dismissal.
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
