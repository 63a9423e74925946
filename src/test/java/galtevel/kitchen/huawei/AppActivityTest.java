/*
 * Robolectric tests of how AppActivity connects to the SDK core. They cover lifecycle forwarding
 * to managed Sdk objects through SdkActivityMgr, message posting, the exit dialog, the no-login
 * toast and the storage permission request. Creating a RecordingSdk makes it managed, so each test
 * that builds one unmanages it at the end, and it then stops receiving calls.
 */
package galtevel.kitchen.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import com.galtevel.sdk.GaltevelSdk;
import com.galtevel.sdk.LuaJavaBridge;
import com.galtevel.sdk.Sdk;
import com.galtevel.sdk.SdkActivityMgr;
import com.galtevel.sdk.util.PermissionDispatcher;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppActivityTest extends AppTestBase {

    /** A managed Sdk, as a wrapper is, that records what reaches it. */
    static class RecordingSdk extends Sdk {
        /**
         * Entries are appended in arrival order, so a test can compare the whole sequence at once.
         */
        final List<String> calls = new ArrayList<>();

        @Override protected void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
        @Override protected void onStart() { calls.add("onStart"); }
        @Override protected void onRestart() { calls.add("onRestart"); }
        @Override protected void onResume() { calls.add("onResume"); }
        @Override protected void onPause() { calls.add("onPause"); }
        @Override protected void onStop() { calls.add("onStop"); }
        @Override protected void onDestroy() { calls.add("onDestroy"); }
        @Override protected void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult " + requestCode);
        }
        @Override protected void onHandleMessage(Message msg) {
            // Records the message's what code and its bundle's "dish" string, the two values
            // postMessage carries.
            calls.add("message " + msg.what + " " + msg.getData().getString("dish"));
        }
    }

    @Test
    public void startsAndForwardsTheLifecycle() {
        // Built before start(), so it is already managed when onCreate is forwarded, and onCreate
        // is the first thing it records.
        RecordingSdk sdk = new RecordingSdk();
        AppActivity activity = start();
        LuaJavaBridge.setLoginListener(101);
        // Setting a listener retains its Lua handle once.
        assertEquals(1, Cocos2dxLuaJavaBridge.retainCount(101));

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent());
        // Called directly with request code 7, which then shows up in the record as
        // "onActivityResult 7".
        activity.onActivityResult(7, 0, null);
        controller.pause().stop().destroy();

        // onCreate through onResume come from start(). onRestart comes before the second onStart,
        // in Android's order.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult 7", "onPause", "onStop", "onDestroy"), sdk.calls);
        // After destroy the handle's retain count is back to zero, so the listener has been
        // released.
        assertEquals(0, Cocos2dxLuaJavaBridge.retainCount(101));
        SdkActivityMgr.unmanage(sdk);
    }

    @Test
    public void onlyLifecycleCallersAreForwarded() {
        RecordingSdk sdk = new RecordingSdk();
        // Calls to update, with or without an Intent, must not reach the managed Sdk.
        SdkActivityMgr.update();
        SdkActivityMgr.update(new Intent());
        assertTrue(sdk.calls.isEmpty());
        SdkActivityMgr.unmanage(sdk);
    }

    @Test
    public void postedMessageReachesTheTargetSdk() {
        RecordingSdk sdk = new RecordingSdk();
        Bundle bundle = new Bundle();
        bundle.putString("dish", "soup");
        GaltevelSdk.shared().postMessage(sdk, 7, bundle);
        // idle() lets the posted message be handled before the record is checked.
        idle();
        assertEquals(Arrays.asList("message 7 soup"), sdk.calls);
        SdkActivityMgr.unmanage(sdk);
    }

    @Test
    public void exitCancelKeepsTheAppAndOkEndsTheProcess() {
        start();
        LuaJavaBridge.exit("Leave", "Close the kitchen?");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close the kitchen?", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and leaves the process alive. The positive
        // button, tried next, kills it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        LuaJavaBridge.exit("Leave", "Close the kitchen?");
        // A second exit builds a new dialog, so the latest one is fetched again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginWithoutGoogleOrFacebookIdsSaysNoWayIsSupported() {
        start();
        // With no Google or Facebook id configured, login has no method to offer and says so in a
        // toast.
        LuaJavaBridge.login();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Don't support any login way"));
    }

    @Test
    public void startAsksForStorageUntilGrantedAndToastsADenial() {
        AppActivity activity = start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so a full grant shows no toast.
        activity.onRequestPermissionsResult(PermissionDispatcher.PERMISSION_REQUEST_CODE, asked, new int[asked.length]);
        assertNull(ShadowToast.getTextOfLatestToast());
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(PermissionDispatcher.PERMISSION_REQUEST_CODE, asked, denied);
        assertEquals("Some Permission is Denied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyUngrantedPermissionsAreAsked() {
        // Storage is granted before start(), so start() asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        PermissionDispatcher.requestPermission(activity,
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList("storage", "camera"));
        // Of the two permissions, only the one not yet granted is requested.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aCompatActivityIsAskedWithItsLower16BitRequestCode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionDispatcher.requestPermission(activity, Arrays.asList(Manifest.permission.CAMERA), Arrays.asList("camera"));
        // The support FragmentActivity rejects request codes that do not fit in 16 bits. The
        // dispatcher's code must fit, and the test expects it to arrive unchanged.
        assertEquals(PermissionDispatcher.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
