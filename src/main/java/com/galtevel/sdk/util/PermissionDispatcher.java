/*
 * Collects Android runtime permissions with descriptions in static lists, asks the system in one
 * request for those not yet granted, and shows a short toast when the result reports any denial.
 * Calls to addPermission can be chained; request then reads both lists, and the activity's
 * permission-result callback must pass its arguments to handleRequestPermissionsResult. All state
 * is static, so permissions added by any caller build up for the life of the process and are never
 * removed.
 */
package com.galtevel.sdk.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionDispatcher {
    private static final String TAG = PermissionDispatcher.class.getName();

    /**
     * Parallel to permissionDescs: entry i of one matches entry i of the other, and duplicates are
     * kept.
     */
    private static List<String> permissions = new ArrayList<>();
    private static List<String> permissionDescs = new ArrayList<>();
    private static Set<Integer> requestCodes = new ArraySet<Integer>();
    private static PermissionDispatcher instance = new PermissionDispatcher();

    /**
     * The only request code that handleRequestPermissionsResult acts on; results for other codes
     * are ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x1000;

    public static PermissionDispatcher addPermission(String permission, String descs) {
        permissions.add(permission);
        permissionDescs.add(descs);
        return instance;
    }

    public static void request(Activity cxt) {
        if (permissions.size() > 0) {
            requestPermission(cxt, permissions, permissionDescs);
        }
    }

    /**
     * Filters the list down to permissions not yet granted and makes a request only if at least
     * one is missing. Both branches send the same request; the description message is only logged.
     */
    public static void requestPermission(Activity cxt, List<String> permissions, List<String> descs) {
        List<String> permissionsList = new ArrayList<String>();
        for (int n = 0; n < permissions.size(); n++) {
            if (!addPermission(cxt, permissionsList, permissions.get(n))) {
            }
        }

        if (permissionsList.size() > 0) {
            if (descs.size() > 0) {
                // With descs ["camera", "storage"] this gives "You need to grant access to camera,
                // storage".
                String message = "You need to grant access to " + descs.get(0);
                for (int i = 1; i < descs.size(); i++) {
                    message = message + ", " + descs.get(i);
                }
                Log.w(TAG, "message:" + message);
                ActivityCompat.requestPermissions(cxt, permissionsList.toArray(new String[permissionsList.size()]),
                        PERMISSION_REQUEST_CODE);
            } else {
                Log.w(TAG, "ContextCompat.ActivityCompat.requestPermissions");
                ActivityCompat.requestPermissions(cxt, permissionsList.toArray(new String[permissionsList.size()]),
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and the system says no rationale should be shown; the caller ignores the result.
     */
    private static boolean addPermission(Activity cxt, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(cxt, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(cxt, permission))
                return false;
        }
        return true;
    }

    private static void showMessageOKCancel(final Activity cxt, final String message, final DialogInterface.OnClickListener okListener) {
        // Dialogs must be built on the UI thread, so the builder runs inside runOnUiThread; Cancel
        // has no listener and only closes the dialog.
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(cxt)
                        .setMessage(message)
                        .setPositiveButton("OK", okListener)
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            }
        });
    }

    public static void handleRequestPermissionsResult(Activity cxt, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts with every collected permission marked granted, then overwrites them with
                // the actual results. Permissions already granted, and so left out of the request,
                // therefore never count as denied.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                for (String permission : PermissionDispatcher.permissions) {
                    perms.put(permission, PackageManager.PERMISSION_GRANTED);
                }
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                Set<String> denieds = new ArraySet<>();
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    if (entry.getValue() != PackageManager.PERMISSION_GRANTED) {
                        denieds.add(entry.getKey());
                    }
                }

                // Lists the denied names separated by spaces, such as "A B "; the toast shows
                // fixed text, not this list.
                String tip = "";
                if (denieds.size() > 0) {
                    for (String denied : denieds) {
                        tip += denied;
                        tip += " ";
                    }
                    Toast.makeText(cxt, "Some Permission is Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
