/*
 * Routes Permissions4M callbacks for Loding_Activity to its annotated handlers. granted, denied
 * and rationale each forward request codes 7 and 8 to getPermissionsGranted, permDenied and
 * permRationale, and ignore any other code. customRationale always returns false and intent does
 * nothing for every code.
 */
package com.quarotro.oa.UI;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class Loding_Activity$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<Loding_Activity> {
    @Override
    public void granted(Loding_Activity object, int requestCode) {
        // Each code gets its own call, so when both 7 and 8 are reported the handler runs twice;
        // the activity's grant and denial handlers act only on 8.
        switch (requestCode) {
            case 7:
                object.getPermissionsGranted(7);
                break;
            case 8:
                object.getPermissionsGranted(8);
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(Loding_Activity object, int requestCode) {
        switch (requestCode) {
            case 7:
                object.permDenied(7);
                break;
            case 8:
                object.permDenied(8);
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(Loding_Activity object, int requestCode) {
        switch (requestCode) {
            case 7:
                object.permRationale(7);
                break;
            case 8:
                object.permRationale(8);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean customRationale(Loding_Activity object, int requestCode) {
        boolean result = false;
        // No case is listed, so result stays false for every request code.
        switch (requestCode) {
            default:
                break;
        }
        return result;
    }

    @Override
    public void intent(Loding_Activity object, int requestCode, Intent intent) {
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void startSyncRequestPermissionsMethod(Loding_Activity object) {
            Permissions4M.requestPermission(object, "null", 0);
    }
}
