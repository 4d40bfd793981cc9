package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import honey.comb.videoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Where the editors write their files, and the time label text of the players.
 */
public class AppUtils {
    /**
     * The external storage directory with a trailing "/". The app folder, named app_name, lies
     * in it.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * The subfolder of the app folder that holds the images.
     */
    public static final String imageFolder = "Images";

    /**
     * Playback milliseconds as minutes and seconds, "1:05", with the hours in front from an hour
     * on, "1:01:05".
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Writes the bitmap as a JPEG into the images folder of the app folder.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        File folder = new File(rootPath + context.getString(R.string.app_name) + "/" + imageFolder);
        folder.mkdirs();
        String date = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Image_" + date + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("AppUtils", "Image not saved", e);
        }
    }
}
