package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the tool screens and lists: an AppCompatActivity, so the theme's action bar carries the
 * options menu.
 */
public class BaseActivity extends AppCompatActivity {
}
