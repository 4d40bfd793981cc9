/*
 * Shows a grid of twelve editing tool names and opens AllVideoActivity with the tapped grid
 * position as the "position" extra, which that screen uses to pick the editor. Banner and
 * interstitial ads load in onCreate before the grid is set up. The interstitial is shown after
 * each tap if loaded, and both ads are released in onDestroy.
 */
package honey.comb.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import unnamed.BaseActivity;

public class CategoryActivity extends BaseActivity {
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        loadBannerAd();
        loadInterstitialAd();

        this.setupGrid();
    }

    /**
     * Binds getItems to the grid through CategoryAdapter and wires up taps; this activity is not
     * finished on a tap, so Back from the video list returns here.
     */
    void setupGrid() {

        gridView = (GridView) findViewById(R.id.gridEditItem);
        CategoryAdapter categoryAdapter = new CategoryAdapter(this,
                getItems());
        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position selects the editing tool in AllVideoActivity
                Intent intent = new Intent(CategoryActivity.this, AllVideoActivity.class);
                // The position is 0-based: tapping "Mute Video", the sixth label, sends 5, which
                // opens the muting editor.
                intent.putExtra("position", position);
                startActivity(intent);
                showInterstitial();
            }
        });
    }

    /**
     * The label order is a contract with AllVideoActivity's switch, which maps index 0 to cropping
     * through index 11 to rotation. Adding, removing or reordering a label must be matched there.
     */
    ArrayList<String> getItems() {
        ArrayList<String> items = new ArrayList<>();
        items.add("Crop Video");
        items.add("Cut Video");
        items.add("Slow Video");
        items.add("Fast Video");
        items.add("Gif Video");
        items.add("Mute Video");
        items.add("Resize Video");
        items.add("Video to Audio");
        items.add("Video to Audio Mix");
        items.add("Video to Image");
        items.add("Video to Imageseries");
        items.add("Video to Rotate");
        return items;
    }

    /**
     * A plain BaseAdapter over the label list; getItem and getItemId both return the position
     * itself, not the label.
     */
    public class CategoryAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> items;
        private LayoutInflater inflater = null;

        public CategoryAdapter(Activity activity, ArrayList<String> items) {
            this.items = items;
            this.context = activity;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row with no parent on every call, ignoring convertView, and sets its text
         * to the label at that position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = new ItemViewHolder();
            View rowView = this.inflater.inflate(R.layout.list_edititem, null);
            holder.label = (TextView) rowView.findViewById(R.id.textView1);
            holder.label.setText(this.items.get(position));
            return rowView;
        }

        public class ItemViewHolder {
            TextView label;
        }
    }

    /**
     * Creates a BANNER_HEIGHT_90 banner, adds it to banner_container and starts loading it; load
     * errors are only logged.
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
     * Shows the interstitial only when it exists and has finished loading; otherwise the tap
     * proceeds without an ad.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string
                .interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after each dismissal so the next grid tap can show an ad.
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
        // Releases both ad objects before the activity is torn down.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
