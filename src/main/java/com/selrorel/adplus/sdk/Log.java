/*
 * Routes SDK log messages to logcat under one fixed tag and, when fileLog is set, appends the same
 * text to a file on external storage. Each public method prefixes the message with a bracketed
 * label and the current thread id through formatMsg, then writes it to logcat and, if enabled,
 * hands it to the nested FileLog. Info, debug and warning output depends on showLog, while the
 * error overloads write whatever showLog holds. FileLog opens its file lazily on first use and
 * shares one writer across all calls, flushing after every line.
 */
package com.selrorel.adplus.sdk;

import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log {
    /**
     * Read only by i, d and w; the e overloads never check it.
     */
    public static boolean showLog = true;
    /**
     * Checked only after the logcat write, so file output always duplicates a logcat entry.
     */
    public static boolean fileLog = false;

    private static final String TAG = "Utils";

    /**
     * clazz is any free-form label; it ends up in brackets at the start of the line.
     */
    public static void i(String clazz, String message) {
        if (showLog) {
            message = formatMsg(clazz, message);
            android.util.Log.i(TAG, message);

            if (fileLog) {
                FileLog.i(TAG, message, null);
            }
        }
    }


    public static void d(String clazz, String message) {
        if (showLog) {
            message = formatMsg(clazz, message);
            android.util.Log.d(TAG, message);

            if (fileLog) {
                FileLog.d(TAG, message, null);
            }
        }
    }


    public static void w(String clazz, String message) {
        if (showLog) {
            message = formatMsg(clazz, message);

            android.util.Log.w(TAG, message);

            if (fileLog) {
                FileLog.w(TAG, message, null);
            }
        }
    }

    public static void e(String clazz, String message) {
        // No showLog check here, so errors reach logcat even when other levels are silenced.
        message = formatMsg(clazz, message);
        android.util.Log.e(TAG, message);

        if (fileLog) {
            FileLog.e(TAG, message, null);
        }
    }

    public static void e(String clazz, Throwable e) {
        // getMessage() may be null; the three-argument overload then falls back to the throwable's
        // toString().
        e(clazz, e.getMessage(), e);
    }

    public static void e(String clazz, String message, Throwable e) {
        // The fallback keeps a message-less throwable visible by at least its class name.
        message = formatMsg(clazz, message == null ? e.toString() : message);
        android.util.Log.e(TAG, message, e);

        if (fileLog) {
            // FileLog writes the message and then the full stack trace as a second, separately
            // timestamped entry.
            FileLog.e(TAG, message, e, null);
        }
    }


    /**
     * Example: label "Ads", message "loaded" on thread id 12 gives "[Ads] [t=12] loaded".
     */
    private static String formatMsg(final String clazz, final String message) {
        StringBuffer sb = new StringBuffer();
        sb.append("[")
                .append(clazz)
                .append("]")
                .append(" [t=").append(String.valueOf(Thread.currentThread().getId())).append("] ")
                .append(message);
        return sb.toString();
    }

    private static String getPid() {
        return "pid:" + android.os.Process.myPid() + " tid:" + android.os.Process.myTid();
    }


    static class FileLog {
        /**
         * Opened once by getWriter and then reused by every later entry.
         */
        private static FileWriter fileWriter;

        private FileLog() {

        }

        public static void i(String tag, String message, FileWriter writer) {
            log("INFO", tag, message, writer);
        }

        public static void d(String tag, String message, FileWriter writer) {
            log("DEBUG", tag, message, writer);
        }

        public static void w(String tag, String message, FileWriter writer) {
            log("WARN", tag, message, writer);
        }


        public static void e(String tag, String message, FileWriter writer) {
            log("ERROR", tag, message, writer);
        }

        public static void e(String tag, String message, Throwable e, FileWriter writer) {
            log("ERROR", tag, message, writer);
            log("ERROR", tag, traceToString(e), writer);
        }


        /**
         * A null writer selects the shared file writer; every call from Log passes null.
         */
        private static void log(String level, String tag, String message, FileWriter writer) {
            try {
                if (writer == null) {
                    writer = getWriter();
                }

                // getWriter yields null when storage is not mounted or opening failed; the entry
                // is then dropped without error.
                if (writer == null) {
                    return;
                }

                Date now = new Date();
                String nowStr = formatDate(now);
                StringBuffer sb = new StringBuffer();

                sb.append(nowStr);
                sb.append(" ");
                sb.append(level);
                sb.append("  ");
                sb.append(tag);
                sb.append("  ");
                sb.append(message);


                // Each entry ends with CRLF and is flushed at once, so lines reach the file even
                // if the process stops soon after.
                writer.write(sb.toString() + "\r\n");
                writer.flush();

            } catch (IOException e) {
                // Write failures go to logcat only and are never rethrown to the caller.
                android.util.Log.e("FileLog", "Store: " + e.getMessage(), e);
            }
        }

        private static FileWriter getWriter() {

            // The outer check skips locking once the writer exists; the inner check under
            // Log.class stops two threads from both opening the file.
            if (fileWriter == null) {
                synchronized (Log.class) {
                    if (fileWriter == null) {
                        try {

                            // When storage is not mounted fileWriter stays null, so the next entry
                            // tries again.
                            if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath().concat("/mylog.txt");
                                // The true flag opens in append mode, so entries accumulate across
                                // runs.
                                fileWriter = new FileWriter(path, true);

                                android.util.Log.d(TAG, "=======>>>>>>>>>>>Create File Log in:" + path);
                            }
                        } catch (SecurityException ex) {
                            android.util.Log.e(TAG, "having external storage write permissions!");

                        } catch (Throwable e) {
                            android.util.Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }


            return fileWriter;
        }

        private static String formatDate(Date date) {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
            // the fixed locale keeps the digit layout stable.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return format.format(date);
        }

        private static String traceToString(final Throwable e) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            // printStackTrace includes the cause chain, so nested exceptions appear in the file
            // too.
            e.printStackTrace(printWriter);
            return result.toString();
        }


    }
}
