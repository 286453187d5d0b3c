/*
 * Maps permission results for MyProfileFragment to its callbacks by request code: 23 goes to the
 * storage methods and 25 to the camera methods. Each of granted, denied and rationale uses the
 * same switch, so the codes must stay in step with WRITE_STORAGE_CODE and CAMERA_CODE in the
 * fragment. customRationale returns false for every code.
 */
package com.quarotro.oa.newtab;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class MyProfileFragment$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<MyProfileFragment> {
    @Override
    public void granted(MyProfileFragment object, int requestCode) {
        // Any code other than 23 or 25, including the fragment's READ_STORAGE_CODE of 24, falls
        // through and calls nothing.
        switch (requestCode) {
            case 23:
                object.storageGranted();
                break;
            case 25:
                object.cameraGranted();
                break;
        }
    }

    @Override
    public void denied(MyProfileFragment object, int requestCode) {
        switch (requestCode) {
            case 23:
                object.storageDenied();
                break;
            case 25:
                object.cameraDenied();
                break;
        }
    }

    @Override
    public void rationale(MyProfileFragment object, int requestCode) {
        switch (requestCode) {
            case 23:
                object.storageRationale();
                break;
            case 25:
                object.cameraRationale();
                break;
        }
    }

    @Override
    public boolean customRationale(MyProfileFragment object, int requestCode) {
        return false;
    }

    @Override
    public void startSyncRequestPermissionsMethod(MyProfileFragment object) {
        Permissions4M.requestPermission(object, String.valueOf("null"), 0);
    }

    @Override
    public void intent(MyProfileFragment object, int requestCode, Intent intent) {
    }
}
