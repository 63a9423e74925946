/*
 * Holds at most one listener per SDK feature in a static map. register checks which interface the
 * listener implements and files it under the matching key constant. fetchListener returns what is
 * stored for a key, cast to that key's interface. Callers must pass the same constants back to
 * fetchListener.
 */
package com.galtevel.sdk;

import java.util.HashMap;
import java.util.Map;

public class SdkListenerCenter {
    public final static String SDK_INIT = "SDK init";
    public final static String USER_LOGIN = "Uer Login";
    public final static String USER_LOGOUT = "User logout";
    public final static String USER_EXIT = "User exit";
    public final static String GOOGLE_PAY = "user google pay";
    public final static String ADMOB_REWARDED_VIDEO = "Admob rewarded video";
    public final static String ADMOB_BANNER = "Admob banner";
    public final static String ADMOB_INTERSTITIAL = "Admob interstitial";

    /**
     * Shared by all callers and not synchronized; registering a second listener of the same kind
     * replaces the first.
     */
    private static Map<String, SdkListener.BaseListener> mlisteners = new HashMap<String, SdkListener.BaseListener>();


    public static void register(SdkListener.BaseListener listener){
        // Checked in this order and the first match wins: a listener implementing both
        // LoginListener and LogoutListener is stored only under USER_LOGIN. A listener matching no
        // branch is dropped without error.
        if(listener instanceof SdkListener.InitListener)
            mlisteners.put(SDK_INIT, listener);
        else if(listener instanceof SdkListener.LoginListener)
            mlisteners.put(USER_LOGIN, listener);
        else if(listener instanceof SdkListener.LogoutListener)
            mlisteners.put(USER_LOGOUT, listener);
        else if(listener instanceof SdkListener.ExitListener)
            mlisteners.put(USER_EXIT, listener);
        else if(listener instanceof SdkListener.GooglePayBillingEventListener)
            mlisteners.put(GOOGLE_PAY, listener);
        else if(listener instanceof SdkListener.AdmobRewardedVideoListener)
            mlisteners.put(ADMOB_REWARDED_VIDEO, listener);
        else if(listener instanceof SdkListener.AdmobBannerListener)
            mlisteners.put(ADMOB_BANNER, listener);
        else if(listener instanceof SdkListener.AdmobInterstitialListener)
            mlisteners.put(ADMOB_INTERSTITIAL, listener);
    }

    /**
     * Returns null for an unknown name, or for a known one with nothing registered; a null name
     * throws from equals. The casts hold because register only stores a listener under the key of
     * an interface it implements.
     */
    public static SdkListener.BaseListener fetchListener(String name){
        if(name.equals(USER_LOGIN))
            return (SdkListener.LoginListener)mlisteners.get(name);
        else if(name.equals(SDK_INIT))
            return (SdkListener.InitListener)mlisteners.get(name);
        else if(name.equals(USER_LOGOUT))
            return (SdkListener.LogoutListener)mlisteners.get(name);
        else if(name.equals(USER_EXIT))
            return (SdkListener.ExitListener)mlisteners.get(name);
        else if(name.equals(GOOGLE_PAY))
            return (SdkListener.GooglePayBillingEventListener)mlisteners.get(name);
        else if(name.equals(ADMOB_REWARDED_VIDEO))
            return (SdkListener.AdmobRewardedVideoListener)mlisteners.get(name);
        else if(name.equals(ADMOB_BANNER))
            return (SdkListener.AdmobBannerListener)mlisteners.get(name);
        else if(name.equals(ADMOB_INTERSTITIAL))
            return (SdkListener.AdmobInterstitialListener)mlisteners.get(name);

        return null;
    }
}
