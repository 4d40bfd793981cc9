/*
 * Launches the app as the system would, from the package manager's launch intent, after
 * registering VideoMediaProvider for the media store authority. Then it prints the activity's name
 * and title and walks its content view to print each visible text and button.
 */
package honey.comb.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import host.media.VideoMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README, not one of the tests: launches the manifest's launcher
 * activity under Robolectric, with the media store stand-in registered, and prints what its
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(VideoMediaProvider.class, MediaStore.AUTHORITY);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the launch intent's component, so whatever activity the
        // manifest marks as launcher is started; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + launcher.getSimpleName() + ", title: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Walks depth-first. A view that is not visible hides its whole subtree. Button is tested
     * first because it extends TextView.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println((view instanceof Button ? "  [button] " : "  [text] ") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
