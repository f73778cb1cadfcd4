/*
 * Gives the device a persistent identifier, cached in a static field after the first lookup.
 * getUUID tries shared preferences, then a file in the app's internal files directory, then a file
 * on external storage. Only when all three give nothing does it generate a random value and write
 * it to all of them. File contents are normalised and checked against Constants.REGEX_UUID before
 * use, so a corrupted file counts as missing.
 */
package com.selrorel.adplus.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.selrorel.adplus.common.utils.FileUtils;
import com.selrorel.adplus.common.utils.ShareUtils;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.sdk.Constants;
import com.selrorel.adplus.sdk.Log;

import java.io.File;

public class UUIDManager {

    private static final String TAG = UUIDManager.class.getSimpleName();
    /**
     * Process-wide cache; once non-empty it is returned without touching storage again.
     */
    private static String UUID = null;

    private static final String mid_file_name = "uuid_" + 986329210 + ".dat";

    public static String getUUID(Context con) {
        if (TextUtils.isEmpty(UUID)) {
            // The second emptiness check inside the lock keeps two first callers from each
            // generating and storing a different value.
            synchronized (TAG) {
                if (TextUtils.isEmpty(UUID)) {
                    String uuid = getUUIDFromPreferences(con);
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = getUUIDFromInternalFile(con);
                    }
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = getUUIDFromExternalFile(con);
                    }
                    // Storage is written only for a newly generated value; a value found in a file
                    // is not copied back into preferences or the other file.
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = Utils.randomUUID();
                        storeUUID(con, uuid);
                    }
                    UUID = uuid;
                }
            }
        }
        return UUID;
    }

    private static String getUUIDFromPreferences(Context con) {
        return ShareUtils.getStringValue(con, Constants.SHARE_PHONE_UUID, "");
    }

    private static String getUUIDFromInternalFile(Context con) {
        return loadFromFile(con.getFilesDir().getAbsolutePath() + "/" + mid_file_name);
    }

    private static String getUUIDFromExternalFile(Context con) {
        if (Utils.hasExternalStoragePermission(con)) {
            return loadFromFile(Environment.getExternalStorageDirectory() + "/Android/data/.files/" + mid_file_name);
        }
        return null;
    }

    private static void storeUUID(Context con, String uuid) {
        ShareUtils.setStringValue(con, Constants.SHARE_PHONE_UUID, uuid);
        saveToFile(con.getFilesDir().getAbsolutePath() + "/" + mid_file_name, uuid);
        // The external copy is written only with storage permission and mounted media; with either
        // missing, the value lives only in preferences and the internal file. Reading it back
        // checks only the permission.
        if (Utils.hasExternalStoragePermission(con)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveToFile(Environment.getExternalStorageDirectory() + "/Android/data/.files/" + mid_file_name, uuid);
        }
    }

    private static String loadFromFile(String pathName) {
        try {
            File f = new File(pathName);
            if (f.exists()) {
                String uuid = FileUtils.readFile(f);
                if (!TextUtils.isEmpty(uuid)) {
                    // Dashes and line breaks are removed before validation, so a value saved with
                    // hyphens or a trailing newline still matches.
                    uuid = uuid.replace("-", "")
                            .replace("\n", "")
                            .replace("\r", "");
                    if (!isValidUUID(uuid)) {
                        uuid = null;
                    }
                }
                // An empty file yields its empty content, which getUUID treats like null before
                // moving on to the next source.
                return uuid;
            }
        } catch (Exception e) {
            // Any read error is logged and treated as no value.
            Log.e(TAG, e);
        }
        return null;
    }

    private static void saveToFile(String pathName, String uuid) {
        try {
            File f = new File(pathName);
            // The parent directory is created first, which matters for the external path, whose
            // folder may not exist yet. Each call catches its own errors, so a failed internal
            // write does not stop storeUUID from writing the external copy.
            if (!f.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.getParentFile().mkdirs();
            }
            f.setReadable(true, false);
            FileUtils.writeFile(f, uuid);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }


    private static boolean isValidUUID(String uuid) {
        return Utils.isMatch(Constants.REGEX_UUID, uuid);
    }
}
