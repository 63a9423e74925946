/*
 * Reads configuration values from the app manifest's application meta-data and turns them into
 * feature switches. Each getter looks up one key through getMetaStringData, and each isSupport
 * method reports a feature as available when its key is present. The Firebase switch instead reads
 * an int through getFirebaseMessage and treats zero as off. Every call queries the PackageManager
 * again; nothing is cached.
 */
package com.galtevel.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class SdkMetaData {

    //Facebook App id.
    public static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
    //Google sign-in client id.
    public static final String GOOGLE_WEB_CLIENT_ID = "com.rgtechsdk.google.server_client_id";
    //Google Login Game applications specific ID.
    public static final String GOOGLE_APP_ID = "com.google.android.gms.games.APP_ID";
    //Huawei APP id.
    public static final String HUAWEI_APP_ID = "com.rgtechsdk.huawei.hms.appid";
    //Huawei CP id.
    public static final String HUAWEI_CP_ID = "com.rgtechsdk.huawei.hms.cpid";

    public static final String HUAWEI_PAY_PUB_KEY = "com.rgtechsdk.huawei.hms.pay_pub_key";
    public static final String HUAWEI_PAY_PRI_KEY = "com.rgtechsdk.huawei.hms.pay_pri_key";

    public static final String HUAWEI_GAME_PUB_KEY = "com.rgtechsdk.huawei.hms.game_pub_key";
    public static final String HUAWEI_GAME_PRI_KEY = "com.rgtechsdk.huawei.hms.game_pri_key";

    //Admob APP id.
    public static final String ADMOB_APP_ID = "com.rgtechsdk.admob_app_id";

    //Google billing public key.
    public static final String GOOGLE_BILLING_KEY = "com.galtevel.google.iap_key";

    //firebase messge.
    public static final String FIREBASE_MESSAGE = "com.galtevel.google.firebase.message";

    public static String getAdmobAppid(Activity cxt){
        return getMetaStringData(cxt, ADMOB_APP_ID);
    }

    public static String getFacebookAppid(Activity cxt){
        return getMetaStringData(cxt, FACEBOOK_APP_ID);
    }

    public static String getGoogleAppId(Activity cxt){
        return getMetaStringData(cxt, GOOGLE_APP_ID);
    }

    public static String getHuaweiAppId(Activity cxt){
        return getMetaStringData(cxt, HUAWEI_APP_ID);
    }

    public static String getHuaweiCpId(Activity cxt){
        return getMetaStringData(cxt, HUAWEI_CP_ID);
    }

    public static String getGoogleServerClientId(Activity cxt){
        return getMetaStringData(cxt, GOOGLE_WEB_CLIENT_ID);
    }

    public static String getGooglePayPublicKey(Activity cxt){
        return getMetaStringData(cxt, GOOGLE_BILLING_KEY);
    }





    public static int getFirebaseMessage(Activity cxt){
        // Stays 0 when the lookup throws, for example when the app has no meta-data bundle, so a
        // failure reads as the feature being off.
        int ret = 0;
        try {
            ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key or for one holding a non-int value, the
            // same as an explicit 0.
            ret = applicationInfo.metaData.getInt(FIREBASE_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Returns the valued of the meta-data, represented as a String
     *
     * @param cxt
     * @param metaDataKey The meta-data key
     * @return The value of the meta-data, as a String
     */
    public static String getMetaStringData(Activity cxt, String metaDataKey) {
        // Reads the key as a String first. If that yields null but the bundle loaded, it falls
        // back to numeric values, which manifest meta-data holds as numbers rather than Strings,
        // and converts them with toString.
        Bundle bundle = null;
        String value = null;
        try {
            bundle = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA).metaData;
            value = bundle.getString(metaDataKey);

            // Strips a leading "string@" marker, so "string@12345" becomes "12345". A value
            // shorter than seven characters makes substring throw, and since value was already
            // assigned, such strings are returned unchanged.
            if (value != null && value.substring(0,"string@".length()).equals("string@"))
                value = value.substring("string@".length(), value.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bundle stays null when the application info lookup failed, and then the method returns
        // null.
        if(value==null && bundle!=null)
        {
            Object rawValue = bundle.get(metaDataKey);
            if(rawValue != null)
            {
                // Any other type, such as Boolean, leaves value null.
                if(rawValue instanceof Integer)
                {
                    Log.w("cccc","1");
                    value = rawValue.toString();
                }
                else if(rawValue instanceof Long)
                {
                    Log.w("cccc","2");
                    value = rawValue.toString();
                }
                else if(rawValue instanceof Double)
                {
                    Log.w("cccc","3");
                    value = rawValue.toString();
                }
                else if(rawValue instanceof Float)
                {
                    Log.w("cccc","4");
                    value = rawValue.toString();
                }
            }
        }

        Log.w("cccc","value:"+value);
        return value;
    }


    public static boolean isSupportAdmob(Activity cxt){
        return getAdmobAppid(cxt) != null;
    }


    //Support Facebook host login.
    public static boolean isSupportFacebookLogin(Activity cxt){
        return  getFacebookAppid(cxt) != null;
    }

    //Support Google host login.
    public static boolean isSupportGoogleSignIn(Activity cxt){
        // Google sign-in needs both the server client id and the games app id.
        return  getGoogleServerClientId(cxt) != null && getGoogleAppId(cxt) != null;
    }


    //Support firebase message.
    public static boolean isSupportFirebaseMessage(Activity cxt){
        return getFirebaseMessage(cxt) != 0;
    }

    public static boolean isSupportGooglePay(Activity cxt){
        return getGooglePayPublicKey(cxt) != null;
    }


    public static boolean isSupportHuaweiOversea(Activity cxt){
        return getHuaweiAppId(cxt) != null;
    }

}
