package com.galtevel.sdk;

import android.app.Activity;
import android.util.Log;

import com.galtevel.sdk.wrapper.AdMob;
import com.galtevel.sdk.wrapper.HuaweiSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Lua calls and the Java SDK wrappers. Lua functions are passed as integer
 * ids, and results go back to Lua as JSON strings that carry an "event" key.
 */
public class LuaJavaBridge {
    /**
     * Implemented by the host. When the implementation is an Activity, calls into Lua are queued
     * to the cocos2d-x GL thread; otherwise they run on the calling thread.
     */
    public interface JavaToLuaCallback{
        int callLuaFunctionWithString(int func,String msg);
        void retainLuaFunction(int func);
        void releaseLuaFunction(int func);
    }
    private static final String TAG = LuaJavaBridge.class.getName();
    private static JavaToLuaCallback jtlcallback;
    /**
     * Every id ever registered, kept so destroy can release them all. The HashSet holds each id
     * only once.
     */
    private static Set<Integer> luaCallbacks = new HashSet<Integer>();

    /**
     * The id is retained before the listener is installed, so it stays valid for callbacks that
     * arrive later. Retention only happens if setJavaToLuaCallback was called first; otherwise the
     * id is recorded but not retained.
     */
    public static void setAdMobRewardedVideoListener(final int luaCallback)
    {
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        AdMob.getInstance().setRewardedVideoListener(new SdkListener.AdmobRewardedVideoListener() {
            @Override
            public void onVideoRewarded(String rewardType, int rewardAmount) {
                Log.d(TAG, "onVideoRewarded");
                // For a reward amount of 10, this sends {"event":"rewarded","count":10}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event","rewarded");
                    jsonObject.put("count",rewardAmount);
                    callbackToLua(luaCallback,jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoLoadedSuccess() {
                Log.d(TAG, "onVideoLoadedSuccess");
                callbackToLua(luaCallback,makeEventJson("loaded"));
            }

            @Override
            public void onVideoLoadedFail(int code) {
                Log.e(TAG,"onVideoLoadedFail");
                callbackToLua(luaCallback,makeEventJson("loadfailed"));
            }

            @Override
            public void onVideoClosed() {
                Log.d(TAG,"onVideoClosed");
                callbackToLua(luaCallback,makeEventJson("closed"));
            }

            @Override
            public void onVideoStarted() {
                Log.d(TAG, "onVideoStarted");
                callbackToLua(luaCallback,makeEventJson("started"));
            }
        });
    }

    public static void setAdMobInterstitialListener(final int luaCallback){
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        AdMob.getInstance().setInterstitialListener(new SdkListener.AdmobInterstitialListener() {
            @Override
            public void onLoadedSuccess() {
                Log.d(TAG, "onLoadedSuccess");
                callbackToLua(luaCallback,makeEventJson("loaded"));
            }

            @Override
            public void onLoadedFail(int code) {
                Log.d(TAG, "onLoadedFail");
                callbackToLua(luaCallback,makeEventJson("loadfailed"));
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "onClosed");
                callbackToLua(luaCallback,makeEventJson("closed"));
            }

            @Override
            public void onOpened() {
                Log.d(TAG, "onOpened");
                callbackToLua(luaCallback,makeEventJson("opened"));
            }

            @Override
            public void onLeftApplication() {
                Log.d(TAG, "onLeftApplication");
                callbackToLua(luaCallback,makeEventJson("leftApplication"));
            }
        });
    }

    public static void setLoginListener(final int luaCallback) {
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        GaltevelSdk.shared().setLoginListener(new SdkListener.LoginListener() {
            @Override
            public void onLoginSuccess(SdkUserInfo sdkUserInfo) {
                Log.d(TAG, "onLoginSuccess");
                JSONObject jsonObject;
                try {
                    // Starts from {"event":"login"} and adds the user fields. If any put fails,
                    // Lua gets "loginfailed" instead of a partial login object.
                    jsonObject = new JSONObject(makeEventJson("login"));
                    jsonObject.put("token",sdkUserInfo.getToken());
                    jsonObject.put("userid",sdkUserInfo.getUserid());
                    jsonObject.put("username",sdkUserInfo.getUsername());
                    jsonObject.put("platform",sdkUserInfo.getPlatform());
                    callbackToLua(luaCallback,jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackToLua(luaCallback,makeEventJson("loginfailed"));
                }
            }

            @Override
            public void onLoginFail(int code) {
                Log.d(TAG, "onLoginFail");
                callbackToLua(luaCallback,makeEventJson("loginfailed"));
            }
        });
    }

    public static void setLogoutListener(final int luaCallback) {
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        GaltevelSdk.shared().setLogoutListener(new SdkListener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d(TAG, "onLogoutSuccess");
                callbackToLua(luaCallback,makeEventJson("logout"));
                Log.d(TAG,"Check login:" + GaltevelSdk.shared().isLoggedIn());
            }

            @Override
            public void onLogoutFail(int errcode) {
                Log.d(TAG, "onLogoutFail");
                callbackToLua(luaCallback,makeEventJson("logoutfailed"));
            }
        });
    }

    public static void setHuaweiPayListener(final int luaCallback) {
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        HuaweiSdk.getInstance().setPayListener(new SdkListener.HWOSPayEventListener() {
            @Override
            public void onPayResult(int code, String signedData) {
                // Only this exact code counts as success; any other code is reported as
                // "purchasefailed". In both cases signedData is forwarded with an "event" key
                // added.
                if(code == 1048576) {
                    callbackToLua(luaCallback,appendEventJson(signedData,"purchased"));
                } else {
                    callbackToLua(luaCallback,appendEventJson(signedData,"purchasefailed"));
                }
            }
        });
    }

    public static void setHuaweiQueryPurchaseListener(final int luaCallback) {
        luaCallbacks.add(luaCallback);
        retainLuaFunction(luaCallback);
        HuaweiSdk.getInstance().setQueryPurchaseListener(new SdkListener.HWOSQueryPurchaseEventListener() {
            @Override
            public void onQueryResult(int code, String signedData) {
                // Uses the same success rule as the pay listener.
                if(code == 1048576) {
                    callbackToLua(luaCallback,appendEventJson(signedData,"purchased"));
                }
                else {
                    callbackToLua(luaCallback,appendEventJson(signedData,"purchasefailed"));
                }
            }
        });
    }

    public static void enableAdTestDevice(String bString) {
        // The match ignores case, so "TRUE" enables test devices and any other text, such as
        // "yes", disables them. bString must not be null.
        if(bString.toLowerCase().equals("true")){
            AdMob.getInstance().enableAdTestDevice(true);
        } else {
            AdMob.getInstance().enableAdTestDevice(false);
        }
    }

    public static void preloadAdMobRewardedVideo(String ad_id) {

        AdMob.getInstance().loadRewardedVideoAd(ad_id);
    }

    public static void preloadAdMobInterstitial(String ad_id) {
        AdMob.getInstance().loadInterstitialAd(ad_id);
    }

    public static boolean isAdMobRewardedVideoLoaded() {
        return AdMob.getInstance().isRewardedVideoLoaded();
    }

    public static boolean isAdMobInterstitialLoaded() {
        return AdMob.getInstance().isInterstitialAdLoaded();
    }

    public static void displayAdMobBanner(String ad_id,String sizeDesc,
                                          String placeDesc) {
        AdMob.getInstance().displayBannerAd(ad_id,sizeDesc,placeDesc);
    }

    public static void displayAdMobRewardedVideo() {
        AdMob.getInstance().showRewardedVideoAd();
    }

    public static void displayAdMobInterstitial() {
        AdMob.getInstance().displayInterstitialAd();
    }

    public static void login() {
        GaltevelSdk.shared().login();
    }

    public static void loginHuawei() {
        HuaweiSdk.getInstance().login();
    }

    public static void logout() { GaltevelSdk.shared().logout();}

    public static boolean isLoggedIn() { return GaltevelSdk.shared().isLoggedIn();}

    public static void exit(String title,String msg) {
        GaltevelSdk.shared().exit(title,msg);
    }

    public static void doHuaweiPay(final String productId, final String payload) {
        HuaweiSdk.getInstance().pay(productId,payload);
    }

    public static boolean isHuaweiPurchaseRestored(String productId) { return HuaweiSdk.getInstance().isProductPurchasedEx(productId);}

    public static void checkHuaweiHistoryPay() {
        HuaweiSdk.getInstance().checkHistoryPay();
    }

    /**
     * Set this before any set*Listener call, or the ids registered earlier are not retained.
     */
    public static void setJavaToLuaCallback(JavaToLuaCallback callback) {
        jtlcallback = callback;
    }

    public static void removeAllAdBanner(){
        AdMob.getInstance().removeAllBanner();
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect what destroy releases.
     */
    public static Set<Integer> getLuaCallbacks() { return luaCallbacks; }

    public static void setUserDefault(String key,String value) {
        SdkUserDefault.shared().setString(key,value);
    }

    public static String getUserDefault(String key,String defValue) {
        return SdkUserDefault.shared().getString(key,defValue);
    }

    public static void setUserDefault(String key,float value) {
        SdkUserDefault.shared().setDouble(key,value);
    }

    /**
     * Floats are stored as doubles and narrowed back to float on read.
     */
    public static float getUserDefault(String key,float defValue) {
        return (float)SdkUserDefault.shared().getDouble(key,defValue);
    }

    public static void setUserDefault(String key,int value) {
        SdkUserDefault.shared().setInt(key,value);
    }

    public static int getUserDefault(String key,int defValue) {
        return SdkUserDefault.shared().getInt(key,defValue);
    }

    public static void enableDebugTip(boolean b) {
        GaltevelSdk.shared().enableDebugShow(b);
    }

    /**
     * Lua calls are queued onto the GL thread. If queuing fails, the call runs on the current
     * thread, which the warning log marks. With no callback set, the message is dropped.
     */
    private static void callbackToLua(final int luafun, final String msg) {
        if( null != jtlcallback ){
            boolean bRet = runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"Run on openGL thread!");
                    jtlcallback.callLuaFunctionWithString(luafun,msg);
                }
            });

            if(!bRet) {
                Log.w(TAG,"Dangerous,don't run on openGL thread!");
                jtlcallback.callLuaFunctionWithString(luafun,msg);
            }
        }
    }

    /**
     * Releases every recorded id through the host callback.
     */
    public static void destroy() {
        if( null != jtlcallback ){
            // When queued, the release runs later on the GL thread, after destroy has returned.
            boolean bRet = runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"Run on openGL thread!");
                    for(int luafun : luaCallbacks) {
                        jtlcallback.releaseLuaFunction(luafun);
                    }
                }
            });

            if(!bRet){
                Log.w(TAG,"Dangerous,don't run on openGL thread!");
                for(int luafun : luaCallbacks) {
                    jtlcallback.releaseLuaFunction(luafun);
                }
            }
        }
    }

    //Retain Lua Function to protect from being clean up unexpectedly by Lua GC
    private static void retainLuaFunction(int luaFuncId) {
        if( null != jtlcallback) {
            boolean bRet = runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"Run on openGL thread!");
                    jtlcallback.retainLuaFunction(luaFuncId);
                }
            });

            if(!bRet) {
                Log.w(TAG,"Dangerous,don't run on openGL thread!");
                jtlcallback.retainLuaFunction(luaFuncId);
            }
        }
    }

    /**
     * Reflection avoids a compile-time dependency on cocos2d-x. Returns true only if the runnable
     * was queued. If the host is not an Activity, or any lookup or invoke fails, it returns false
     * so the caller runs the runnable directly.
     */
    private static boolean runOnGLThread(Runnable runnable) {
        boolean bOk = false;

        if(jtlcallback instanceof Activity){
            try {
                Class<?> c = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
                try {
                    Method m = c.getMethod("getInstance");
                    try {
                        Object retObj = m.invoke(null);
                        Class<?> tClass = retObj.getClass();
                        Class<?> superClass = tClass.getSuperclass();
                        // queueEvent is looked up as a declared method of the direct superclass of
                        // the instance's runtime class, so this depends on that class hierarchy.
                        m = superClass.getDeclaredMethod("queueEvent", Runnable.class);
                        m.invoke(retObj,runnable);
                        bOk = true;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return bOk;
    }

    /**
     * Returns, for example, {"event":"closed"}, or null if the JSON cannot be built.
     */
    private static String makeEventJson(String eventName) {
        String jsonStr = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event",eventName);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Adds or overwrites "event" in srcJson. A null srcJson gives just {"event":...}. Text that is
     * not a JSON object returns null, so Lua receives a null message.
     */
    private static String appendEventJson(String srcJson,String eventName) {
        JSONObject jsonObject;
        try {
            if(srcJson != null) {
                jsonObject = new JSONObject(srcJson);
            } else {
                jsonObject = new JSONObject();
            }

            jsonObject.put("event",eventName);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
