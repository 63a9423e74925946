package com.galtevel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Base class for SDK wrappers. Constructing one registers it with SdkActivityMgr for lifecycle
 * forwarding.
 */
public abstract class Sdk {
    protected static Sdk mIntegratedSdk = null;
    /**
     * This flag is static, so all Sdk instances share it.
     */
    protected static  boolean mDebugShow = false;
    protected Activity mContext;

    public Sdk() {
        SdkActivityMgr.manage(this);
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so subclasses must
     * be created on a Looper thread. onHandleMessage runs on that thread.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    protected void asIntegratedSdk(Sdk integratedSdk)
    {
        mIntegratedSdk = integratedSdk;
    }

    public static Sdk getIntegratedSdk()
    {
        return mIntegratedSdk;
    }

    protected void enableDebugShow(boolean b)
    {
        mDebugShow = b;
    }

    public boolean isDebugShow()
    {
        return mDebugShow;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onBackPressed() {
    }

    protected void onHandleMessage(Message msg) {
    }

    /**
     * Posts to the handler of sdk, not this one, so sdk's onHandleMessage receives the message.
     */
    public void postMessage(Sdk sdk,int what,Bundle bundle){
        Message message = Message.obtain(sdk.mHandler,what);
        message.setData(bundle);
        message.sendToTarget();
    }
}
