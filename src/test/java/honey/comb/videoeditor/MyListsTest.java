/*
 * Fills the app folder with generated or size-only files, starts each list screen under
 * Robolectric and drives it through its RecyclerView cells. The tests lay the list out by hand to
 * get a cell, open its options popup to pick Share or Delete, confirm the delete dialog, then
 * check the started intents, the files left on disk and the adapter count. The helpers work for
 * all three lists because each list shows the same option titles and the same dialog.
 */
package honey.comb.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import unnamed.AppUtils;
import unnamed.MediaFiles;

/**
 * My Videos, My GIFs and My Images: open or preview, share and delete what the app made.
 */
public class MyListsTest extends MediaFixture {

    /**
     * Makes a file of the given length with no meaningful content, creating parent folders first;
     * the mkdirs result is ignored since the folder may already exist. This is enough where only
     * names and sizes matter.
     */
    private static String file(String path, int bytes) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(bytes);
        }
        return path;
    }

    /**
     * Measuring and laying out the RecyclerView at a fixed 480x800 makes it create and bind its
     * child cells, so getChildAt can return a cell. The child index matches the adapter position
     * only while the list sits unscrolled at its top.
     */
    private static View cell(Activity list, int recycler, int position) {
        RecyclerView cells = list.findViewById(recycler);
        cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 480, 800);
        return cells.getChildAt(position);
    }

    /**
     * Opens the cell's option popup and clicks the entry whose second child is a TextView showing
     * the title. The popup is read back as the latest popup window, so this must run right after
     * the click that shows it; it fails when no entry matches.
     */
    private void choose(View cell, String title) {
        cell.findViewById(R.id.option).performClick();
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            if (((TextView) item.getChildAt(1)).getText().toString().equals(title)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Presses the positive button of the latest dialog, which must be the delete confirmation,
     * then idles the main looper so any posted list update runs before the asserts.
     */
    private void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sharing goes through a chooser: the real share intent travels in its EXTRA_INTENT and
     * carries the file URI as EXTRA_STREAM along with the MIME type.
     */
    private static void assertShared(Activity list, String path, String type) {
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(type, share.getType());
    }

    /**
     * The fixture empties the app folder before each test, so all three lists start with nothing
     * and must show the linNoVideo layout.
     */
    @Test
    public void emptyFoldersShowTheEmptyLayouts() {
        Activity[] lists = {Robolectric.setupActivity(MyVideoCreationActivity.class),
                Robolectric.setupActivity(MyGifCreationActivity.class),
                Robolectric.setupActivity(MyImageCreationActivity.class)};
        for (Activity list : lists) {
            assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());
        }
    }

    @Test
    public void myVideosOpenShareAndDelete() throws Exception {
        String video = makeVideo(appFolder + "/Cut_1.mp4", 1, false);
        MyVideoCreationActivity list = Robolectric.setupActivity(MyVideoCreationActivity.class);
        View cell = cell(list, R.id.lstfavouriteVideo, 0);
        assertEquals("Cut_1", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());
        // The size label is the byte length divided by 1024 with integer division, so a 3000-byte
        // file would show 2KB.
        assertEquals(new File(video).length() / 1024 + "KB", ((TextView) cell.findViewById(R.id.txtSize)).getText().toString());

        cell.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(video)), open.getData());

        choose(cell, "Share");
        assertShared(list, video, "*/*");

        choose(cell, "Delete");
        confirmDelete();
        assertFalse(new File(video).exists());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.lstfavouriteVideo)).getAdapter().getItemCount());
    }

    /**
     * Expects only Gif_1.gif and Gif_2.gif.part: the 1024-byte file is not enough, the upper-case
     * .GIF is not taken, and a name carrying .gif before another suffix still counts. The list is
     * sorted so its order does not matter here.
     */
    @Test
    public void gifListTakesNamedGifsOverOneKilobyte() throws Exception {
        String gif = file(appFolder + "/Gif_1.gif", 2048);
        String part = file(appFolder + "/Gif_2.gif.part", 2048);
        file(appFolder + "/Gif_3.gif", 1024);
        file(appFolder + "/Gif_4.GIF", 2048);
        assertEquals(Arrays.asList(gif, part), MediaFiles.getGifPaths(app.getString(R.string.app_name)).stream().sorted().toList());

        MyGifCreationActivity list = Robolectric.setupActivity(MyGifCreationActivity.class);
        RecyclerView cells = list.findViewById(R.id.lstfavouriteVideo);
        // The adapter must hold the same paths, in the same order, as a fresh call returns them.
        assertEquals(MediaFiles.getGifPaths(app.getString(R.string.app_name)),
                ((MyGifCreationActivity.GifAdapter) cells.getAdapter()).gifPaths);
    }

    @Test
    public void myGifsPreviewShareAndDelete() throws Exception {
        String gif = file(appFolder + "/Gif_1.gif", 2048);
        MyGifCreationActivity list = Robolectric.setupActivity(MyGifCreationActivity.class);
        View cell = cell(list, R.id.lstfavouriteVideo, 0);
        assertEquals("Gif_1", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());

        // Tapping the thumbnail, not the cell, shows a preview dialog holding the image view.
        cell.findViewById(R.id.ImageView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);

        choose(cell, "Share");
        assertShared(list, gif, "image/gif");

        choose(cell, "Delete");
        confirmDelete();
        assertFalse(new File(gif).exists());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.lstfavouriteVideo)).getAdapter().getItemCount());
    }

    @Test
    public void myImagesPreviewShareAndDeleteTheLast() throws Exception {
        // Images are read from the imageFolder subfolder of the app folder, not from the app
        // folder itself.
        String image = file(appFolder + "/" + AppUtils.imageFolder + "/Image_1.jpg", 2048);
        MyImageCreationActivity list = Robolectric.setupActivity(MyImageCreationActivity.class);
        View cell = cell(list, R.id.recyclerview_img, 0);
        assertEquals("Image_1", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());

        cell.findViewById(R.id.ImageView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);

        choose(cell, "Share");
        assertShared(list, image, "image/*");

        choose(cell, "Delete");
        confirmDelete();
        assertFalse(new File(image).exists());
        // Deleting the last image shows the no-image toast rather than leaving an empty list.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }
}
