/*
 * Integer codes for three ad kinds, with values 1, 2 and 8.
 */
package com.selrorel.adplus.ads;

public interface VAdType {
    int AD_WEBSITE = 1;
    int AD_APP_DOWNLOADER = 2;
    int AD_RPK = 8;
}
