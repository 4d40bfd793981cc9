/*
 * Clicks each of the main screen's four buttons in turn and checks, through the shadow's queue of
 * started intents, that each one starts its matching screen; the two arrays pair up by index.
 */
package honey.comb.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends MediaFixture {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btnEditVideo, R.id.btnMyVideos, R.id.btnMyGifs, R.id.btnMyImages};
        Class<?>[] screens = {CategoryActivity.class, MyVideoCreationActivity.class,
                MyGifCreationActivity.class, MyImageCreationActivity.class};
        // getNextStartedActivity takes the intent off the queue, so each pass reads only the one
        // its own click started.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
