// Stand-in for XXPermissions (com.hjq.permissions, no Maven artifact here): checks with
// ContextCompat.checkSelfPermission and asks the platform through the activity's result registry
// (the system permission dialog); answers as the platform answers.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class XXPermissions {
    private static final AtomicInteger seq = new AtomicInteger();
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /**
     * Checks every permission with checkSelfPermission, whereas XXPermissions handles special ones
     * such as MANAGE_EXTERNAL_STORAGE apart: on Android 11 and later it reads
     * Environment.isExternalStorageManager and asks through a settings screen rather than the
     * system dialog.
     */
    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public XXPermissions permission(List<String> list) {
        for (String p : list) {
            if (!permissions.contains(p)) permissions.add(p);
        }
        return this;
    }

    public void request(final OnPermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) missing.add(p);
        }
        Activity activity = findActivity(context);
        if (missing.isEmpty() || !(activity instanceof ComponentActivity)) {
            report(activity, missing, callback);
            return;
        }
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        final Activity act = activity;
        ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "xxpermissions#" + seq.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    List<String> denied = new ArrayList<>();
                    for (String p : permissions) {
                        if (!isGranted(context, p)) denied.add(p);
                    }
                    report(act, denied, callback);
                });
        holder[0] = launcher;
        launcher.launch(missing.toArray(new String[0]));
    }

    private void report(Activity activity, List<String> denied, OnPermissionCallback callback) {
        if (callback == null) return;
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String p : denied) {
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) never = true;
            }
            callback.onDenied(denied, never);
        }
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
