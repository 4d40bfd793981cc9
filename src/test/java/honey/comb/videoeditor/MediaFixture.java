package honey.comb.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import host.media.VideoMediaProvider;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.ffmpeg.ffprobe;
import org.bytedeco.javacpp.Loader;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils;

/**
 * What the tests share: a clean app folder under external storage, the storage permission, the
 * media store stand-in, test videos made with ffmpeg, and ffprobe to look at the outputs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaFixture {
    protected Application app;
    protected String appFolder;

    @Before
    public void prepareStorage() {
        app = RuntimeEnvironment.getApplication();
        // AppUtils.rootPath keeps the storage folder of the test that first loaded it, so every
        // test works in that one.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppUtils.rootPath));
        deleteTree(new File(AppUtils.rootPath));
        appFolder = AppUtils.rootPath + app.getString(R.string.app_name);
        assertTrue(new File(appFolder).mkdirs());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(VideoMediaProvider.class, MediaStore.AUTHORITY);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
                child.delete();
            }
        }
    }

    /**
     * A 320x240 test picture at 10 frames a second, with a tone when audio is asked for.
     */
    protected static String makeVideo(String path, int seconds, boolean audio) {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=10:duration=" + seconds));
        if (audio) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds));
        }
        args.add(path);
        ffmpeg(args.toArray(new String[0]));
        assertTrue(new File(path).length() > 0);
        return path;
    }

    protected static byte[] ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("-nostdin", "-y"));
        command.addAll(Arrays.asList(args));
        return run(ffmpeg.class, command);
    }

    /**
     * Whether the pixel of the first frame is more red than blue.
     */
    protected static boolean isRed(String path, int x, int y) {
        byte[] rgb = ffmpeg("-i", path, "-frames:v", "1", "-vf", "crop=2:2:" + x + ":" + y,
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return (rgb[0] & 0xFF) > (rgb[2] & 0xFF);
    }

    /**
     * ffprobe's values of the entries, such as "stream=codec_type", one a line.
     */
    protected static String probe(String path, String entries) {
        return new String(run(ffprobe.class, Arrays.asList("-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", path))).trim();
    }

    protected static double duration(String path) {
        return Double.parseDouble(probe(path, "format=duration"));
    }

    private static byte[] run(Class<?> tool, List<String> args) {
        List<String> command = new ArrayList<>(args);
        command.add(0, Loader.load(tool));
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            process.waitFor();
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> activity, String videoPath) {
        return launch(activity, videoPath).get();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> activity, String videoPath) {
        return Robolectric.buildActivity(activity, new Intent(app, activity).putExtra("key", videoPath))
                .setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the editor's task: its "Loading..." dialog closes in onPostExecute.
     */
    protected static void awaitTask() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("task still running", !dialog.isShowing());
    }

    /**
     * The newest file of the folder whose name starts with the prefix.
     */
    protected static File output(String folder, String prefix) {
        File found = null;
        for (File file : new File(folder).listFiles()) {
            if (file.getName().startsWith(prefix) && (found == null || file.lastModified() > found.lastModified())) {
                found = file;
            }
        }
        assertTrue("no " + prefix + " file", found != null);
        return found;
    }
}
