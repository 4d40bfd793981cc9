// Stand-in for the device's media store, which is the host's, not the app's: under Robolectric no
// provider answers MediaStore queries. It answers the MediaStore.Video query with the video files
// that really lie under external storage. The start command and the tests register it under the
// "media" authority.
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.bytedeco.ffmpeg.ffprobe;
import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoMediaProvider extends ContentProvider {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, selection arguments and sort order are ignored in this stub, unlike the real
        // MediaStore, which filters and sorts by them, so any URI with a video path segment gets
        // every video found.
        if (!uri.getPathSegments().contains("video")) {
            return null;
        }
        if (projection == null) {
            projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> videos = new ArrayList<>();
        findVideos(Environment.getExternalStorageDirectory(), videos);
        for (int i = 0; i < videos.size(); i++) {
            File video = videos.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // Columns other than these five are left null in this stub.
                switch (projection[c]) {
                    case MediaStore.Video.Media._ID:
                        // IDs here are only positions in this scan, starting at 1, so they can
                        // change between queries, unlike MediaStore's stored row IDs.
                        row[c] = i + 1;
                        break;
                    case MediaStore.Video.Media.DATA:
                        row[c] = video.getPath();
                        break;
                    case MediaStore.Video.Media.TITLE:
                        row[c] = video.getName().substring(0, video.getName().lastIndexOf('.'));
                        break;
                    case MediaStore.Video.Media.DURATION:
                        row[c] = durationMs(video);
                        break;
                    case MediaStore.Video.Media.SIZE:
                        row[c] = video.length();
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void findVideos(File folder, List<File> videos) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findVideos(file, videos);
            } else {
                for (String extension : VIDEO_EXTENSIONS) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        videos.add(file);
                    }
                }
            }
        }
    }

    /**
     * Read with ffprobe; null when the file is no readable video.
     */
    private static Long durationMs(File video) {
        try {
            Process process = new ProcessBuilder(Loader.load(ffprobe.class), "-v", "error",
                    "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", video.getPath()).start();
            String seconds = new String(process.getInputStream().readAllBytes()).trim();
            return process.waitFor() == 0 ? (long) (Double.parseDouble(seconds) * 1000) : null;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
