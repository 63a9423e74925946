package com.galtevel.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards activity lifecycle calls to every registered Sdk in HashSet order, which is
 * unspecified.
 */
public class SdkActivityMgr {
    private static final String TAG = SdkActivityMgr.class.getName();
    private static Set<Sdk> sdks = new HashSet<Sdk>();

    public static void manage(Sdk sdk) {
        sdks.add(sdk);
    }

    public static void unmanage(Sdk sdk) {
        sdks.remove(sdk);
    }

    public static void update(Bundle savedInstanceState) {
        // Index 1 is the direct caller, and dispatch depends on its method name. update must be
        // called directly from a method named exactly onCreate, onStart and so on; any other
        // caller forwards nothing.
        String caller_name = new Exception().getStackTrace()[1].getMethodName();
        Log.w(TAG, "Update by caller " + caller_name);

        // Sdk callbacks must not call manage or unmanage while this loop runs, or the HashSet
        // iteration throws ConcurrentModificationException.
        for (Sdk sdk : sdks) {
            if(caller_name.equals("onCreate")) {
                sdk.onCreate(savedInstanceState);
            }
        }
    }

    /**
     * Matches onStart, onRestart, onResume, onPause, onStop and onDestroy.
     */
    public static void update() {
        String caller_name = new Exception().getStackTrace()[1].getMethodName();
        Log.w(TAG, "Update by caller " + caller_name);

        for (Sdk sdk : sdks) {
            if(caller_name.equals("onStart")) {
                sdk.onStart();
            }
            else if(caller_name.equals("onRestart")) {
                sdk.onRestart();
            }
            else if(caller_name.equals("onResume")) {
                sdk.onResume();
            }
            else if(caller_name.equals("onPause")) {
                sdk.onPause();
            }
            else if(caller_name.equals("onStop")) {
                sdk.onStop();
            }
            else if(caller_name.equals("onDestroy")) {
                sdk.onDestroy();
            }
        }
    }

    public static void update(Intent intent) {
        String caller_name = new Exception().getStackTrace()[1].getMethodName();
        Log.w(TAG, "Update by caller " + caller_name);

        for (Sdk sdk : sdks) {
            if(caller_name.equals("onNewIntent")) {
                sdk.onNewIntent(intent);
            }
        }
    }

    public static void update(int requestCode, int resultCode, Intent data) {
        String caller_name = new Exception().getStackTrace()[1].getMethodName();
        Log.w(TAG, "Update by caller " + caller_name);

        for (Sdk sdk : sdks) {
            if(caller_name.equals("onActivityResult")) {
                sdk.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
