/*
 * Robolectric tests of browsing: CategoryActivity's tool grid, and AllVideoActivity's list of the
 * device's videos, which the "position" extra ties to one editor. The helpers build the list
 * screen with a position and find a row by its name text. The tests check the started intents, a
 * row's size label, the empty layout, and how the list asks for storage permission and loads once
 * it is granted. Test files are written under AppUtils.rootPath.
 */
package honey.comb.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;

import unnamed.AppUtils;

/**
 * The tool grid and the list of the device's videos.
 */
public class BrowseTest extends MediaFixture {
    /**
     * Entry i is the editor expected for grid position i, so the order must match the twelve tool
     * positions; tapOnAVideoOpensTheEditorOfEachPosition checks every index.
     */
    private static final Class<?>[] EDITORS = {VideoCroppingActivity.class, VideoTrimmingActivity.class,
            VideoSlowMotionActivity.class, VideoFastMotionActivity.class, VideoToGifConvertActivity.class,
            VideoMuttingActivity.class, VideoResizeActivity.class, VideoToAudioConvertActivity.class,
            AudioPlusVideoActivity.class, VideoToImgConvertActivity.class, VideoToImageSeriesActivity.class,
            VideoRotationActivity.class};

    private AllVideoActivity videoList(int position) {
        // The list gets the position the same way the grid sends it, as the "position" int extra;
        // setup() takes the activity through create, start and resume.
        AllVideoActivity list = Robolectric.buildActivity(AllVideoActivity.class,
                new Intent(app, AllVideoActivity.class).putExtra("position", position)).setup().get();
        idle();
        return list;
    }

    /**
     * Looks only at the RecyclerView's attached children, so the row must be laid out; if no row
     * has the name, the test fails with an AssertionError.
     */
    private static View row(AllVideoActivity list, String name) {
        RecyclerView rows = list.findViewById(R.id.ListView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Names match exactly. The files are "clip.mp4", "exact.mp4" and "above.mp4" while the
            // rows read "clip", "exact" and "above", so the list shows names without the
            // extension.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void gridTapOpensTheVideoListWithThePosition() {
        CategoryActivity grid = Robolectric.setupActivity(CategoryActivity.class);
        GridView tools = grid.findViewById(R.id.gridEditItem);
        assertEquals(12, tools.getAdapter().getCount());
        // Clicks position 7 with a null view; the grid must forward that position as the
        // "position" extra.
        tools.performItemClick(null, 7, 7);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(AllVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("position", -1));
    }

    @Test
    public void tapOnAVideoOpensTheEditorOfEachPosition() {
        // One file serves all twelve positions, with a new list built for each one.
        String path = makeVideo(AppUtils.rootPath + "clip.mp4", 1, false);
        for (int position = 0; position < EDITORS.length; position++) {
            AllVideoActivity list = videoList(position);
            row(list, "clip").performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(EDITORS[position].getName(), started.getComponent().getClassName());
            // The editors read this "key" extra in initPreview.
            assertEquals(path, started.getStringExtra("key"));
        }
    }

    @Test
    public void sizeShowsKilobytesUpTo1024AndMegabytesAbove() throws Exception {
        try (RandomAccessFile exact = new RandomAccessFile(AppUtils.rootPath + "exact.mp4", "rw");
             RandomAccessFile above = new RandomAccessFile(AppUtils.rootPath + "above.mp4", "rw")) {
            // 1024 * 1024 = 1,048,576 bytes must read "1024KB", and 1025 * 1024 = 1,049,600 bytes
            // must read "1MB". The label switches to megabytes only above 1024 KB and drops the
            // fraction.
            exact.setLength(1024 * 1024);
            above.setLength(1025 * 1024);
        }
        AllVideoActivity list = videoList(0);
        assertEquals("1024KB", ((TextView) row(list, "exact").findViewById(R.id.TextView)).getText().toString());
        assertEquals("1MB", ((TextView) row(list, "above").findViewById(R.id.TextView)).getText().toString());
    }

    @Test
    public void noVideoShowsTheEmptyLayout() {
        // With no video file written, the empty layout shows and the list is hidden.
        AllVideoActivity list = videoList(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ListView).getVisibility());
    }

    @Test
    public void videosLoadOnceStorageAccessIsGranted() {
        makeVideo(AppUtils.rootPath + "clip.mp4", 1, false);
        // Denied before the list is built, so creating it requests READ_EXTERNAL_STORAGE and keeps
        // the empty layout hidden until a result comes back.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AllVideoActivity list = videoList(0);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(View.GONE, list.findViewById(R.id.linNoVideo).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sends the grant back with the request's own code, as Android does after its dialog.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ListView).getVisibility());
    }

    @Test
    public void deniedStorageIsAskedAgainOnlyWhileAndroidStillShowsTheRequest() {
        AllVideoActivity list = videoList(0);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A result with empty arrays must not lead to a new request.
        list.onRequestPermissionsResult(5, new String[0], new int[0]);
        // A denial while Android reports no rationale to show must not ask again either.
        list.onRequestPermissionsResult(5, storage, denied);
        assertNull(shadowOf(list).getLastRequestedPermission());

        // Once Android reports a rationale to show, the same denial makes the list ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        list.onRequestPermissionsResult(5, storage, denied);
        assertEquals(storage[0], shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
    }
}
