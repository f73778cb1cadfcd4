/*
 * Static helpers that describe the device and installed apps. They cover screen size and density
 * conversion, orientation and lock state, permission and network checks, and package lookups.
 * getDeviceInfo gathers most of these into one JSONObject, adding the stored UUID and GAID.
 * packageInfoToJson and getSignature turn a PackageInfo and its signature hashes into JSON. The
 * class holds no mutable state: each method reads only the passed Context, system services or
 * build properties. The JSON builders catch their own exceptions and return whatever fields were
 * added before the failure.
 */
package com.selrorel.adplus.common.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.selrorel.adplus.manager.UUIDManager;
import com.selrorel.adplus.sdk.Constants;
import com.selrorel.adplus.sdk.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Storage and install permission names checked by hasExternalStoragePermission and
     * hasInstallPermission.
     */
    private static final String TF_R_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String TF_W_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String INSTALL_PERMISSION = Manifest.permission.INSTALL_PACKAGES;

    /**
     * Maps null to the empty string and returns any other value unchanged, including blank text.
     */
    public static String blank(String value) {
        return value == null ? "" : value;
    }

    /**
     * getMetrics reports the area available to the app, which can be smaller than the physical
     * screen; getScreenSize gives the real size instead.
     */
    public static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Divides by the display density with no rounding; at density 3.0, 90 px gives 30.0 dp.
     */
    public static float px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * Rounds to the nearest whole pixel by adding 0.5 before the int cast, then widens back to
     * float; at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0.
     */
    public static float dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * On API 17 and above this is the full physical display in pixels, including areas such as the
     * navigation bar; older versions fall back to getSize, which leaves them out.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point;
    }

    /**
     * Any exception, including one from loadLabel or getSignature, is logged and the partly filled
     * object is returned, so callers may see only the keys set before the failure.
     */
    public static JSONObject packageInfoToJson(Context context, PackageInfo packageInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageInfo.packageName);
            jsonObject.put("verCode", packageInfo.versionCode);
            jsonObject.put("verName", packageInfo.versionName);
            // An empty string is stored when the package declares no shared user id, so the key is
            // always present.
            jsonObject.put("sharedUid", packageInfo.sharedUserId == null ? "" : packageInfo.sharedUserId);
            jsonObject.put("firstInstallTime", packageInfo.firstInstallTime);
            jsonObject.put("lastUpdateTime", packageInfo.lastUpdateTime);
            // label and installPath are omitted entirely when applicationInfo is absent.
            if (packageInfo.applicationInfo != null) {
                jsonObject.put("label", packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
                jsonObject.put("installPath", packageInfo.applicationInfo.sourceDir);
            }
            // signatures is populated only when the PackageInfo was requested with GET_SIGNATURES,
            // as getPackageInfo and getPackageList here do; otherwise the signature key is
            // omitted.
            if (packageInfo.signatures != null) {
                JSONArray array = new JSONArray();
                for (Signature signature : packageInfo.signatures) {
                    String signatureStr = getSignature(signature);
                    // A certificate that fails to parse gives an empty string and is left out, so
                    // the array can be shorter than signatures, or empty.
                    if (!TextUtils.isEmpty(signatureStr)) {
                        array.put(signatureStr);
                    }
                }
                jsonObject.put("signature", array);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable);
        }
        return jsonObject;
    }

    /**
     * Parses the signature as an X.509 certificate and takes its full DER encoding. It renders that as uppercase hex and
     * passes the text to Codec.getMd5. Returns "" if the bytes are not a valid certificate.
     */
    public static String getSignature(Signature signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            byte[] encoded = cert.getEncoded();
            return Codec.getMd5(byteToHexString(encoded));
        } catch (CertificateException e) {
            return "";
        }
    }

    /**
     * Writes two uppercase hex digits per byte with no separator; masking with 0xFF stops sign
     * extension, so byte -1 gives "FF" rather than "ffffffff". The buffer starts at half the final
     * length and grows as needed.
     */
    private static String byteToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String string = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values get a leading zero: 0x0A gives "a", which is written as "0A".
            if (string.length() < 2) {
                buffer.append(0);
            }
            buffer.append(string.toUpperCase());
        }
        return buffer.toString();
    }

    /**
     * Gives 32 lowercase hex characters: a random version 4 UUID with its four hyphens removed.
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // JSONArray 转 List<String>
    public static List<String> jsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, e);
            }
        }
        return list;
    }

    // List<String> 转 JSONArray
    public static JSONArray listToJsonArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    // 正则匹配
    public static boolean isMatch(String regex, String input) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * Whitespace-only text counts as empty because of trim, so "  " gives true.
     */
    public static boolean isNullOrEmpty(String str) {
        return (str == null) || (str.trim().length() == 0);
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Picks a uniform random index with a fresh Random on each call. With remove true the element
     * is taken out of the caller's list, so repeated calls drain it without repeats. A null or
     * empty list gives null, which callers cannot tell apart from a null element.
     */
    public static final <T> T getRandomItem(List<T> list, boolean remove) {
        if (list != null && !list.isEmpty()) {
            Random r = new Random();
            if (remove) {
                return list.remove(r.nextInt(list.size()));
            } else {
                return list.get(r.nextInt(list.size()));
            }
        }
        return null;
    }

    /**
     * True when the device is not interactive, that is, the screen is off. A lit keyguard screen
     * counts as interactive and gives false. API 20 and above use isInteractive, older versions
     * isScreenOn.
     */
    public static boolean isScreenLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return !pm.isInteractive();
        } else {
            return !pm.isScreenOn();
        }
    }

    /**
     * Maps the configuration orientation to the codes getDeviceInfo reports: 2 for landscape, 1
     * for portrait, 0 for anything else, such as undefined.
     */
    public static int getOrientation(Context c) {
        int type;
        int orientation = c.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = 2;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * 判断是否有某种权限
     */
    public static boolean hasPermission(Context context, String permissionId) {
        // Checks only the calling app's own grant; ContextCompat makes the call usable below API
        // 23 as well.
        return ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断TF卡读写权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        // True only when both grants hold and the storage state is exactly MEDIA_MOUNTED; a
        // read-only mount gives false.
        return hasPermission(context, TF_W_PERMISSION) &&
                hasPermission(context, TF_R_PERMISSION)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断是否有安装权限
     */
    public static boolean hasInstallPermission(Context context) {
        // INSTALL_PACKAGES is granted only to system or platform-signed apps, so ordinary installs
        // get false.
        return hasPermission(context, INSTALL_PERMISSION);
    }


    /**
     * Also finds packages that were uninstalled but kept their data, and fetches signatures so
     * packageInfoToJson can hash them. Returns null when the name is unknown.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Loads this app's own ApplicationInfo with its manifest meta-data bundle; returns null if the
     * lookup fails.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Lists installed packages with their signatures attached; on API 30 and above, package
     * visibility rules limit the result.
     */
    public static List<PackageInfo> getPackageList(Context context) {
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
    }

    /**
     * Finds the current process's name by matching its pid among the running app processes.
     * Returns null for a null context or when no entry matches.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Width and height come from getScreenSize, so they are physical pixels; dev type is the
     * boolean from isTablet and screen lock is sent as 1 or 0. Putting a null value, such as a
     * missing ANDROID_ID or versionName, removes that key rather than failing. A JSONException is
     * logged and the fields added so far are returned.
     */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            Point point = Utils.getScreenSize(context);
            jsonObject.put(Constants.STRING_UUID, UUIDManager.getUUID(context));
            jsonObject.put(Constants.STRING_OS, Constants.STRING_ANDROID);
            jsonObject.put(Constants.STRING_OSV, Build.VERSION.RELEASE);
            jsonObject.put(Constants.STRING_DEV_TYPE, isTablet(context));
            jsonObject.put(Constants.STRING_DEV_BRAND, Build.BRAND);
            jsonObject.put(Constants.STRING_DEV_MODEL, Build.MODEL);
            jsonObject.put(Constants.STRING_DEV_MAKE, Build.MANUFACTURER);
            jsonObject.put(Constants.STRING_FINGER_PRING, Build.FINGERPRINT);
            jsonObject.put(Constants.STRING_ANDROID_ID, getAndroidID(context));
            jsonObject.put(Constants.STRING_GAID, getGaid(context));
            jsonObject.put(Constants.STRING_WIDTH, point.x);
            jsonObject.put(Constants.STRING_HEIGHT, point.y);
            jsonObject.put(Constants.STRING_ORIENTATION, getOrientation(context));
            jsonObject.put(Constants.STRING_SDK_VERSION, Constants.VERSION);
            jsonObject.put(Constants.STRING_APP_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
            jsonObject.put(Constants.STRING_PKG_VESION, getVersionName(context));
            jsonObject.put(Constants.STRING_PKG_NAME, context.getPackageName());
            jsonObject.put(Constants.STRING_SCREEN_LOCK, Utils.isScreenLock(context) ? 1 : 0);
        } catch (JSONException e) {
            Log.e(TAG, e);
        }
        return jsonObject;
    }

    public static boolean isTablet(Context ctx) {
        // Masks the size bucket out of screenLayout. LARGE and XLARGE count as tablet; NORMAL,
        // SMALL and undefined do not.
        int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAndroidID(Context context) {
        // Can return null when the setting is absent; on API 26 and above the value is scoped to
        // the app's signing key.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getGaid(Context context) {
        // Reads the advertising id from shared preferences under "gaid" rather than querying any
        // service, so it stays "" until a value is stored there.
        return ShareUtils.getStringValue(context, "gaid", "");
    }

    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing, no network is active, or the active network reports
        // itself unavailable; available does not mean connected.
        return connectMgr != null && connectMgr.getActiveNetworkInfo() != null &&
                connectMgr.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Returns "" when the lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName can itself be null when the manifest sets none, so null can still be
            // returned.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
