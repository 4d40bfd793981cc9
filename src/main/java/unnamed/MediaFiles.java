package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the files that the editors wrote into the app folder.
 */
public class MediaFiles {

    /**
     * The list MyGifCreationActivity.loadGifs shows, in its order: files of the app folder with
     * ".gif" in the name and over 1 KB, in reverse listing order.
     */
    public static ArrayList<String> getGifPaths(String appName) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "/" + appName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().contains(".gif") && file.length() > 1024) {
                    paths.add(file.getPath());
                }
            }
            Collections.reverse(paths);
        }
        return paths;
    }

    /**
     * The .jpg files of the images folder.
     */
    public static ArrayList<String> getImagePaths(String appName) {
        return listFiles(AppUtils.rootPath + appName + "/" + AppUtils.imageFolder, ".jpg");
    }

    /**
     * The .mp4 files of the app folder.
     */
    public static ArrayList<String> listVideos(String appName) {
        return listFiles(AppUtils.rootPath + appName, ".mp4");
    }

    /**
     * The .aac files of the app folder, as the audio conversion writes them.
     */
    public static ArrayList<String> listAudios(String appName) {
        return listFiles(AppUtils.rootPath + appName, ".aac");
    }

    /**
     * The part of the path between the last prefix and the extension: "Cut_1" for
     * ".../Video Editor/Cut_1.mp4" with the prefix "Video Editor/" and the extension ".mp4".
     */
    public static String getFileName(String path, String prefix, String extension) {
        int start = path.lastIndexOf(prefix);
        start = start < 0 ? 0 : start + prefix.length();
        int end = path.endsWith(extension) ? path.length() - extension.length() : path.length();
        return path.substring(start, end);
    }

    private static ArrayList<String> listFiles(String folder, String extension) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
