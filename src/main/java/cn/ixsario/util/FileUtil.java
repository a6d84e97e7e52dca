/*
 * Resolves the app's cache directory tree and creates missing folders when they are requested.
 * getAppRootCacheDir uses external storage when it is mounted and the app's internal cache
 * directory otherwise. Every other getter builds on it, so each call re-checks the storage state
 * and may return a path on a different volume than an earlier call. Nested getters such as
 * getAvatarPicCacheDir call their parent getter first, so the parent exists before the
 * single-level mkdir runs.
 */
package cn.ixsario.util;

import android.content.Context;
import android.os.Environment;

import cn.ixsario.App;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Read once from App.getAppContext() when the class loads, and used by getAppRootCacheDir only
     * for the internal-cache fallback.
     */
    public static final Context context = App.getAppContext();

    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static File getAppRootCacheDir() {
        File rootFile;
        if (checkSDCard())
            rootFile = new File(Environment.getExternalStorageDirectory(),
                    "edumobileteacher");
        else
            rootFile = new File(context.getCacheDir(), "edumobileteacher");
        // mkdir creates only this last level; its parent is the storage root or the cache dir
        // returned just above.
        if (!rootFile.exists() || !rootFile.isDirectory())
            rootFile.mkdir();

        return rootFile;
    }

    public static File getDocCacheDir() {
        File docDir = new File(getAppRootCacheDir(), "docs");
        if (!docDir.exists() || !docDir.isDirectory())
            docDir.mkdir();

        return docDir;
    }

    public static File getAudioCacheDir() {
        File audioDir = new File(getAppRootCacheDir(), "audios");
        if (!audioDir.exists() || !audioDir.isDirectory())
            audioDir.mkdir();
        return audioDir;
    }

    public static File getRecordTempFile() {
        // The file is named after the current time in milliseconds, as in <millis>.amr, so two
        // calls within the same millisecond resolve to the same path.
        File recordTempFile = new File(getAudioCacheDir(), System
                .currentTimeMillis() + ".amr");
        try {
            if (!recordTempFile.exists() || recordTempFile.isDirectory())
                recordTempFile.createNewFile();
        } catch (IOException e) {
            // The IOException is replaced by an unchecked exception without its cause, so callers
            // need no try block.
            throw new RuntimeException(
                    "create temp_audio_file for record failure!");
        }
        return recordTempFile;
    }

    public static File getPicCacheDir() {
        File picDir = new File(getAppRootCacheDir(), "pics");
        if (!picDir.exists() || !picDir.isDirectory())
            picDir.mkdir();

        return picDir;
    }

    public static File getAvatarPicCacheDir() {
        File avatarDir = new File(getPicCacheDir(), "avatar");
        if (!avatarDir.exists() || !avatarDir.isDirectory())
            avatarDir.mkdir();

        return avatarDir;
    }

    public static File getThumbPicCacheDir() {
        File thumbDir = new File(getPicCacheDir(), "thumb_pic");
        if (!thumbDir.exists() || !thumbDir.isDirectory())
            thumbDir.mkdir();

        return thumbDir;
    }

    public static File getOriginalPicCacheDir() {
        File originalDir = new File(getPicCacheDir(), "original_pic");
        if (!originalDir.exists() || !originalDir.isDirectory())
            originalDir.mkdir();

        return originalDir;
    }

    public static File getSavedPicCacheDir() {
        File savedDir = new File(getPicCacheDir(), "saved_pic");
        if (!savedDir.exists() || !savedDir.isDirectory())
            savedDir.mkdir();

        return savedDir;
    }
}
