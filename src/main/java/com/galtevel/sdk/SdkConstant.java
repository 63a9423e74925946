package com.galtevel.sdk;

/**
 * Login type codes. logout and isLoggedIn act only on HUAWEI_PLATFORM.
 */
public class SdkConstant {
    public static final int SDK_UNDEFINED      = 0;
    public static final int HUAWEI_PLATFORM    = 1;
    public static final int GOOGLE_ADMOB       = 2;
}
