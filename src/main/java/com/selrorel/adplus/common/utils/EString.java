package com.selrorel.adplus.common.utils;

import android.util.Base64;

import java.math.BigInteger;

public class EString {
    public static String v16(String s) {
        return new String(new BigInteger(s, 16).toByteArray());
    }

    public static String v2(String s) {
        return new String(new BigInteger(s, 2).toByteArray());
    }

    public static String v64(String s) {
        try {
            return new String(Base64.decode(s, android.util.Base64.DEFAULT), "UTF-8");
        } catch (Throwable e) {
            return s;
        }
    }
}
