/*
 * Home screen wiring: onCreate shows activity_main and sends the clicks of its four buttons to
 * this activity's onClick. onClick then starts the tool grid or one of the three lists of files
 * the app wrote. Nothing is kept between taps, and each tap starts a new activity on top of this
 * one.
 */
package honey.comb.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BaseActivity;

/**
 * Home screen: opens the tool grid and the lists of the videos, GIFs and images the app made.
 * Every editor's home menu item returns here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The activity itself listens to all four buttons, so onClick tells them apart only by
        // view id.
        findViewById(R.id.btnEditVideo).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
        findViewById(R.id.btnMyGifs).setOnClickListener(this);
        findViewById(R.id.btnMyImages).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id outside the four cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnEditVideo:
                startActivity(new Intent(this, CategoryActivity.class));
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, MyVideoCreationActivity.class));
                break;
            case R.id.btnMyGifs:
                startActivity(new Intent(this, MyGifCreationActivity.class));
                break;
            case R.id.btnMyImages:
                startActivity(new Intent(this, MyImageCreationActivity.class));
                break;
        }
    }
}
