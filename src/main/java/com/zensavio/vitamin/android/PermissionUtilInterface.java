/*
 * Static helpers that check and request Android runtime permissions against the activity from
 * AppActivity.getActivity(), and tell whether the SDK level makes the external-storage write
 * permission unnecessary.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import org.cocos2dx.cpp.AppActivity;

/*  パーミッションユーティリティ
 */
public class PermissionUtilInterface {
    //  WRITE_EXTERNAL_STORAGE権限の取得が今後いらないか？
    public static boolean isObsoletedWriteExternalStoragePermission() {
        // Q is API 29, so this returns true on Android 10 and later.
        int SdkVersion = Build.VERSION.SDK_INT;
        // android10 : SdkVersion == 29
        return (SdkVersion >= Build.VERSION_CODES.Q);
    }

    public static boolean verifyPermission(String permission) {
        // Starts as granted, so devices below API 23, which grant at install time, return true
        // without a runtime check.
        int permissionCheckStatus = PackageManager.PERMISSION_GRANTED;

        // AndroidのバージョンがM(API23)以上の時のパーミッション確認処理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheckStatus = ActivityCompat.checkSelfPermission((Activity) AppActivity.getActivity(), permission);
        }

        if (permissionCheckStatus == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public static void requestPermission(String permission, int requestCode) {
        String[] permissions = {permission};
        // Asks for one permission; the answer arrives later in the activity's permission-result
        // callback, tagged with requestCode.
        ActivityCompat.requestPermissions((Activity) AppActivity.getActivity(), permissions, requestCode);
    }
}
