/*
 * Checks and requests three runtime permissions, for storage and phone state. AllPermissionGranted
 * reads the grant flags from the package info. TryRequestUnGrantedPermissions asks only for the
 * ones still missing. Results go to the activity's onRequestPermissionsResult under the given
 * code.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static List<String> _permissions = new ArrayList<String>() {
        {   //需要动态申请的权限
            add(Manifest.permission.READ_EXTERNAL_STORAGE);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.READ_PHONE_STATE);
        }
    };

    /**
     * Returns false at the first listed permission that the package does not request or that lacks
     * the granted bit. If the package cannot be found it returns true, so the caller does not wait
     * for permissions.
     */
    public static boolean AllPermissionGranted(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] noAuthorizedList = packageInfo.requestedPermissions;
            int[] flagList = packageInfo.requestedPermissionsFlags;

            for (String p : _permissions) {
                int index = IndexOf(noAuthorizedList, p);
                //未声明，或者标志位不是 PackageInfo.REQUESTED_PERMISSION_GRANTED
                if (index == -1 || (flagList[index] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                    Log.d(TAG, p + " code = " + (index == -1 ? -1 : flagList[index]));
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the request from the same list, skipping nulls and permissions already granted. When
     * nothing is missing, no request is made and no result callback follows.
     */
    public static void TryRequestUnGrantedPermissions(Activity activity, int code) {
        List<String> applyPermissions = new ArrayList<>();
        for (String p : _permissions) {
            if (p != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                applyPermissions.add(p);
            }
        }
        if (applyPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, applyPermissions.toArray(new String[applyPermissions.size()]), code);
        }
    }

    /**
     * Linear search by equals; a null array counts as empty and gives -1.
     */
    private static int IndexOf(String[] sArr, String s) {
        int l = sArr != null ? sArr.length : 0;
        for (int i = 0; i < l; ++i) {
            if (sArr[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
