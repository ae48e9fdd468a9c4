/*
 * Asks for runtime permissions, or, when all are already granted, at once calls the
 * @PermissionSuccess method with that request code. A result is success only if grantResults is
 * non-empty and all granted. The matching method is searched up the class chain, called with no
 * arguments, and its exceptions are rethrown wrapped.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Replacement of the runtime-permission library (not served here), small and working: needPermission
 * asks the platform for the permissions, or calls the @PermissionSuccess method of that request
 * code at once when they are all granted already; onRequestPermissionsResult, handed the
 * platform's answer, calls the @PermissionSuccess or @PermissionFail method of that request code
 * on the activity or fragment it is handed, as the library does.
 */
public class PermissionGen {
    public static void needPermission(Activity activity, int requestCode, String permission) {
        needPermission(activity, requestCode, new String[]{permission});
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        if (granted(activity, permissions)) {
            call(activity, PermissionSuccess.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        if (granted(fragment.getActivity(), permissions)) {
            call(fragment, PermissionSuccess.class, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        requestResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        requestResult(fragment, requestCode, grantResults);
    }

    private static void requestResult(Object target, int requestCode, int[] grantResults) {
        boolean ok = grantResults.length > 0;
        for (int result : grantResults) {
            ok &= result == PackageManager.PERMISSION_GRANTED;
        }
        call(target, ok ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void call(Object target, Class<? extends Annotation> outcome, int requestCode) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation a = m.getAnnotation(outcome);
                int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                        : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
                if (a != null && code == requestCode) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
