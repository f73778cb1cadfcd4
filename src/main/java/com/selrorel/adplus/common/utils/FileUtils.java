package com.selrorel.adplus.common.utils;

import android.content.Context;
import android.os.Environment;

import com.selrorel.adplus.sdk.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static String getLocalCacheDir(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        if (Utils.hasExternalStoragePermission(context)) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath().concat("/.cache");
        }
        return path;
    }


    public static String getLocalResDir(Context context) {
        return getLocalCacheDir(context).concat("/res");
    }

    public static String getLocalApkDir(Context context) {
        return getLocalCacheDir(context).concat("/apk");
    }
    public static String getLocalTmpDir(Context context) {
        return getLocalCacheDir(context).concat("/tmp");
    }

    public static String getLocalCacheResDir(Context context) {
        return getLocalCacheDir(context).concat("/res2");
    }


    public static String getLocalResPath(Context context, String name) {
        return getLocalResDir(context).concat("/").concat(name);
    }

    public static String getExternalApkPath(Context context, String name) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath().concat("/apk").concat("/").concat(name);
    }

    public static String getLocalTmpPath(Context context, String name) {
        return getLocalTmpDir(context).concat("/").concat(name);
    }


    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static String getSuffix(String path) {
        int lastIndex = path.lastIndexOf('.');
        if (lastIndex != -1) {
            return path.substring(lastIndex);
        }
        return "";
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Throwable error) {
            Log.e(TAG, error);
        }
    }

    public static void writeStream(OutputStream os, byte[] data) throws IOException {
        os.write(data);
        os.flush();

    }

    public static void writeFile(File path, byte[] data, boolean isAppend) throws Exception {
        File dir = path.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, isAppend);
            writeStream(fos, data);

        } catch (Throwable error) {
            Log.e(TAG, error);
            throw error;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String readFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        return readFromReader(reader);
    }

    public static String readFromReader(BufferedReader reader) throws IOException {
        try {
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            reader.close();
        }

    }

    public static void writeFile(File file, String content) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }

}
