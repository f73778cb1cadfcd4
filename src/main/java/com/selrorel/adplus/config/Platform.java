package com.selrorel.adplus.config;

/**
 * Config keys are the lowercase enum names, for example "baidu" for BAIDU.
 */
public enum Platform {
    //广点通
    GDT,
    //百度
    BAIDU,
    //穿山甲
    CSJ,
    MTG,
    MI,
    VV
}
