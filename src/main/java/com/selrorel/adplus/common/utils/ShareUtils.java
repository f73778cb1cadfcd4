package com.selrorel.adplus.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ShareUtils {

    public static String getStringValue(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(key, defValue);
        return value;
    }

    public static int getIntegerValue(Context context, String key, int devValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int value = sharedPreferences.getInt(key, devValue);
        return value;

    }

    public static float getFloatValue(Context context, String key, float devValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        float value = sharedPreferences.getFloat(key, devValue);
        return value;

    }

    public static long getLongValue(Context context, String key, long devValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long value = sharedPreferences.getLong(key, devValue);
        return value;

    }

    public static boolean getBooleanValue(Context context, String key, boolean devValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean value = sharedPreferences.getBoolean(key, devValue);
        return value;

    }


    public static void setStringValue(Context context, String key, String vlaue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, vlaue).commit();
    }

    public static void setIntegerValue(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setFloatValue(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void setLongValue(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }
}
