package com.galtevel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galtevel.sdk.wrapper.AdMob;
import com.galtevel.sdk.wrapper.HuaweiSdk;

/**
 * Singleton over the AdMob and Huawei wrappers. It registers itself as the integrated Sdk and
 * forwards activity lifecycle calls to the other managed Sdk instances.
 */
public class GaltevelSdk extends Sdk{

    public static final int RQ_SHOW_LOGIN_CHOOSER      = 1000;

    private static GaltevelSdk instance = new GaltevelSdk();
    private static final String TAG = GaltevelSdk.class.getName();
    /**
     * Hides Sdk.mContext, and only this field is set by init. It stays null until init runs, and
     * logout and exit use it without a null check.
     */
    private Activity mContext;
    private View mLoginChooserView;
    private boolean bHandledGooglePurchaseActivityResult = false;

    private HuaweiSdk huaweiSdk = HuaweiSdk.getInstance();
    private AdMob adMob = AdMob.getInstance();

    /**
     * The Sdk constructor registers every instance with SdkActivityMgr. Unregistering here
     * prevents recursion, because this class's lifecycle methods call SdkActivityMgr.update, which
     * would otherwise call them again.
     */
    private GaltevelSdk() { asIntegratedSdk(this); SdkActivityMgr.unmanage(this);}

    public static GaltevelSdk shared() {
        return instance;
    }

    /**
     * Call with the host Activity before any other method. Each wrapper is initialised only if its
     * metadata flag is set.
     */
    public void init(Activity cxt) {
        mContext = cxt;
        SdkPreference.shared().init(cxt);
        SdkUserDefault.shared().init(cxt);
        if(SdkMetaData.isSupportAdmob(cxt)) {
            Log.w(TAG,"Support google admob.");
            adMob.init(cxt,SdkMetaData.getAdmobAppid(cxt));
        }
        if(SdkMetaData.isSupportHuaweiOversea(cxt)) {
            Log.w(TAG,"Support huawei oversea.");
            huaweiSdk.init(cxt);
        }
        initLoginChooserView(cxt);
    }

    public void setLoginListener(SdkListener.LoginListener loginListener) {
        SdkListenerCenter.register(loginListener);
    }

    public void setLogoutListener(SdkListener.LogoutListener logoutListener) {
        SdkListenerCenter.register(logoutListener);
    }

    /**
     * Runs on the UI thread and does nothing before init.
     */
    public void loginHuawei() {
        if(mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(SdkMetaData.isSupportHuaweiOversea(mContext)) {
                        huaweiSdk.login();
                    }
                }
            });
        }
    }

    public void login() {
        if(mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The chooser is shown only if Facebook or Google sign-in is enabled;
                    // otherwise only a toast appears.
                    if(SdkMetaData.isSupportFacebookLogin(mContext) ||
                            SdkMetaData.isSupportGoogleSignIn(mContext)) {
                        if(mLoginChooserView != null) {
                            mLoginChooserView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext,"Don't support any login way,please choose google or facebook as the way to login!",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Only a Huawei login is signed out; other login types do nothing.
     */
    public void logout() {
        int loginType = SdkPreference.shared().getLoginType();
        Log.w(TAG, "LOGIN TYPE:" + loginType);
        if(loginType == SdkConstant.HUAWEI_PLATFORM) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    huaweiSdk.logout();
                }
            });
        }
    }

    /**
     * Only a Huawei login is ever reported as logged in.
     */
    public boolean isLoggedIn() {
        int loginType = SdkPreference.shared().getLoginType();
        boolean bIsLoggedIn = false;
        if(loginType == SdkConstant.HUAWEI_PLATFORM) {
            bIsLoggedIn = huaweiSdk.isLogged();
        }
         return bIsLoggedIn;
    }

    public void exit(final String title, final String msg) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ok ends the app by killing its own process, while Cancel just dismisses
                        // the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public void resetGooglePurchaseActivityResult() {
        bHandledGooglePurchaseActivityResult = false;
    }

    public boolean isHandleGooglePurchaseActivityResult() {
        return bHandledGooglePurchaseActivityResult;
    }

    protected void initLoginChooserView(Activity cxt){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        SdkActivityMgr.update(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SdkActivityMgr.update(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding comes first so a sign-in result can update login state before the chooser
        // check below.
        SdkActivityMgr.update(requestCode,resultCode,data);

        if(GaltevelSdk.shared().isLoggedIn() && mLoginChooserView != null) {
            mLoginChooserView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        SdkActivityMgr.update();
    }

    @Override
    public void onRestart() {
        SdkActivityMgr.update();
    }

    @Override
    public void onResume() {
        SdkActivityMgr.update();
    }

    @Override
    public void onPause() {
        SdkActivityMgr.update();
    }

    @Override
    public void onStop() {
        SdkActivityMgr.update();
    }

    @Override
    public void onDestroy() {
        SdkActivityMgr.update();
        // Lua function ids are released after the other Sdk instances have seen onDestroy.
        LuaJavaBridge.destroy();
    }

    @Override
    public void onBackPressed() {
        if(mLoginChooserView != null) {
            mLoginChooserView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Message 1, sent through postMessage, hides the login chooser.
            case 1: {
                if(mLoginChooserView != null) {
                    mLoginChooserView.setVisibility(View.GONE);
                }
            } break;
        }
    }
}
