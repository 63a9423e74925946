/*
 * Entry Activity that connects the game to the SDK. At creation it registers itself as the
 * Java-to-Lua callback, initialises GaltevelSdk and asks for storage permission. After that it
 * passes each lifecycle callback it overrides, plus new intents, activity results and the back
 * press, to GaltevelSdk.shared(). AdMob is resumed after the SDK and is paused and destroyed
 * before it. The three Lua-function methods go straight through to Cocos2dxLuaJavaBridge.
 */
package galtevel.kitchen.huawei;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.sdk.GaltevelSdk;
import com.galtevel.sdk.LuaJavaBridge;
import com.galtevel.sdk.util.PermissionDispatcher;
import com.galtevel.sdk.wrapper.AdMob;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's Activity, as far as the SDK sees it: it hands Lua's callbacks to cocos2d-x and
 * forwards its lifecycle to GaltevelSdk.
 */
public class AppActivity extends Activity implements LuaJavaBridge.JavaToLuaCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuaJavaBridge.setJavaToLuaCallback(this);
        GaltevelSdk.shared().init(this);
        // init(this) comes before onCreate, so the SDK has its Activity before the first lifecycle
        // call reaches it.
        GaltevelSdk.shared().onCreate(savedInstanceState);
        // The permission is added before request() so that it is among those asked for.
        // AppActivityTest expects WRITE_EXTERNAL_STORAGE in the first request.
        PermissionDispatcher.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage");
        PermissionDispatcher.request(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GaltevelSdk.shared().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GaltevelSdk.shared().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GaltevelSdk.shared().onResume();
        AdMob.getInstance().resume();
    }

    @Override
    protected void onPause() {
        // The shutdown order mirrors onResume: ads pause first, then the SDK, then the platform.
        AdMob.getInstance().pause();
        GaltevelSdk.shared().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GaltevelSdk.shared().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdMob.getInstance().destroy();
        GaltevelSdk.shared().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GaltevelSdk.shared().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GaltevelSdk.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the back press before super, because Activity's default back handling
        // finishes the Activity.
        GaltevelSdk.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher only sees the user's answer through this call. A denial becomes a toast,
        // as AppActivityTest expects.
        PermissionDispatcher.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public int callLuaFunctionWithString(int func, String msg) {
        return Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, msg);
    }

    @Override
    public void retainLuaFunction(int func) {
        // Retain and release come in pairs. AppActivityTest expects the login listener's handle to
        // have zero retains once the Activity is destroyed.
        Cocos2dxLuaJavaBridge.retainLuaFunction(func);
    }

    @Override
    public void releaseLuaFunction(int func) {
        Cocos2dxLuaJavaBridge.releaseLuaFunction(func);
    }
}
