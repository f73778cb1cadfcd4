/*
 * Shared constants for the SDK: a version label, the config request URL and key names. Several
 * strings are computed by EString.v16 from the literals given, including the preferences key and
 * the validation pattern that UUIDManager uses for the device identifier.
 */
package com.selrorel.adplus.sdk;

import com.selrorel.adplus.common.utils.EString;

public class Constants {

    public static final String VERSION = "v1.01.001";

    public static final boolean debug = true;

    public static final String URL_CFG_REQUEST = "https://api.adcfg.example/v1/sdk/cfg";


    /**
     * Both codec tables are final but assigned in the static block below, which runs once when the
     * class is first used, before any code can read them.
     */
    public static final String CODEC_TAB_ENC;

    public static final String CODEC_TAB_DEC;

    static {
        CODEC_TAB_ENC = EString.v16("6E6C6D6F707151483738536B4330313278794D7A7739464F50475254" +
                "55666768696A7249232C3D4173744B4C3364653475364A3544762B2F2A265758595661424E62635A" +
                "45");
        CODEC_TAB_DEC = EString.v16("4142434445464748494A4B4C4D4E4F5051525354555657585" +
                "95A6162636465666768696A6B6C6D6E6F707172737475767778797A30313233343536373839" +
                "2B2F2A26232C3D");
    }

    /**
     * tablet / phone
     */
    public static final String STRING_DEV_TYPE = "devType";

    /**
     * lenovo/Huawei/OPPO
     */
    public static final String STRING_DEV_BRAND = "devBrand";

    /**
     * LENOVO/HUAWEI/OPPO
     */
    public static final String STRING_DEV_MAKE = "devMake";

    /**
     * PPAK03/PPAH23
     */
    public static final String STRING_DEV_MODEL = "devModel";

    public static final String STRING_UUID = "uuid";

    public static final String STRING_ANDROID_ID = "androidId";

    public static final String STRING_GAID = "gaid";

    public static final String STRING_FINGER_PRING = "fp";

    public static final String STRING_OS = "os";

    public static final String STRING_OSV = "osv";

    public static final String STRING_IMEI = "imei";

    public static final String STRING_IMSI = "imsi";

    public static final String STRING_ICCID = "iccid";

    public static final String STRING_ANDROID = "Android";

    /**
     * These keys and the pattern are computed when the class initialises, so unlike the literal
     * keys they are not compile-time constants and are not inlined into other classes.
     */
    public static final String SHARE_CONFIGURE = EString.v16("5F6366675F");

    /**
     * UUIDManager stores the device identifier in shared preferences under this key.
     */
    public static final String SHARE_PHONE_UUID = EString.v16("5F5F7379735F70686F6E655F757569645F5F");

    public static final String SHARE_CFG_LASTTIME = EString.v16("7379735F74696D655F7374616D705F31");

    /**
     * UUIDManager checks stored identifiers against this pattern after stripping dashes and line
     * breaks; a value that does not match counts as absent.
     */
    public static final String REGEX_UUID = EString.v16("5B612D7A412D5A302D395D7B33327D");

    /**
     * portrait/landscape
     */
    public static final String STRING_ORIENTATION = "orientation";

    public static final String STRING_SDK_VERSION = "sdv";

    public static final String STRING_APP_NAME = "appName";

    public static final String STRING_PKG_NAME = "pkgName";

    public static final String STRING_PKG_VESION = "pkgVersion";

    public static final String STRING_SCREEN_LOCK = "screenLock";

    public static final String STRING_WIDTH = "width";

    public static final String STRING_HEIGHT = "height";

}
