/*
 * Routes Permissions4M callbacks for SettingsActivity by request code. For codes 7 and 8, granted,
 * denied and rationale each call the matching annotated method with that code. Any other code is
 * ignored.
 */
package com.quarotro.oa.UI;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class SettingsActivity$$PermissionsProxy
        implements AnnotationWrapper.PermissionsProxy<SettingsActivity> {
    @Override
    public void granted(SettingsActivity ref, int code) {
        switch (code) {
            case 7 : {
                ref.getPermissionsGranted(7);
                break;
            }
            case 8 : {
                ref.getPermissionsGranted(8);
                break;
            }
        }
    }

    @Override
    public void denied(SettingsActivity ref, int code) {
        switch (code) {
            case 7 : {
                ref.permDenied(7);
                break;
            }
            case 8 : {
                ref.permDenied(8);
                break;
            }
        }
    }

    @Override
    public void rationale(SettingsActivity ref, int code) {
        switch (code) {
            case 7 : {
                ref.permRationale(7);
                break;
            }
            case 8 : {
                ref.permRationale(8);
                break;
            }
        }
    }

    /**
     * Always reports no custom rationale for this activity.
     */
    @Override
    public boolean customRationale(SettingsActivity ref, int code) {
        return false;
    }

    @Override
    public void intent(SettingsActivity ref, int code, Intent intent) {
    }

    @Override
    public void startSyncRequestPermissionsMethod(SettingsActivity ref) {
        Permissions4M.requestPermission(ref, "null", 0);
    }

}
