/*
 * Routes Permissions4M results for NewPageActivity2 to its annotated methods by request code.
 * Granted codes 3, 7, 8 and 9 go to getPermissionsGranted, and denied or rationale codes 0–3 and
 * 5–9 go to permDenied and permRationale. Any other code falls to the default branch and is
 * dropped, so a code must be listed here to reach the activity.
 */
package com.quarotro.oa.UI;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class NewPageActivity2$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<NewPageActivity2> {

    @Override
    public void granted(final NewPageActivity2 object, int code) {
        // Each case hands its own code back, so the activity's switch decides the action; code 4
        // and other unlisted codes do nothing.
        switch (code) {
          case 3:
            object.getPermissionsGranted(3);
            break;
          case 7:
            object.getPermissionsGranted(7);
            break;
          case 8:
            object.getPermissionsGranted(8);
            break;
          case 9:
            object.getPermissionsGranted(9);
            break;
          default:
            break;
        }
    }

    @Override
    public void denied(final NewPageActivity2 object, int code) {
        switch (code) {
          case 0:
            object.permDenied(0);
            break;
          case 1:
            object.permDenied(1);
            break;
          case 2:
            object.permDenied(2);
            break;
          case 3:
            object.permDenied(3);
            break;
          case 5:
            object.permDenied(5);
            break;
          case 6:
            object.permDenied(6);
            break;
          case 7:
            object.permDenied(7);
            break;
          case 8:
            object.permDenied(8);
            break;
          case 9:
            object.permDenied(9);
            break;
          default:
            break;
        }
    }

    @Override
    public void rationale(final NewPageActivity2 object, int code) {
        switch (code) {
          case 0:
            object.permRationale(0);
            break;
          case 1:
            object.permRationale(1);
            break;
          case 2:
            object.permRationale(2);
            break;
          case 3:
            object.permRationale(3);
            break;
          case 5:
            object.permRationale(5);
            break;
          case 6:
            object.permRationale(6);
            break;
          case 7:
            object.permRationale(7);
            break;
          case 8:
            object.permRationale(8);
            break;
          case 9:
            object.permRationale(9);
            break;
          default:
            break;
        }
    }

    /**
     * Always false: the activity declares no custom rationale method.
     */
    @Override
    public boolean customRationale(final NewPageActivity2 object, int code) {
        return false;
    }

    /**
     * Empty body: nothing is forwarded to the activity for this callback.
     */
    @Override
    public void intent(final NewPageActivity2 object, int code, Intent intent) {
    }

    @Override
    public void startSyncRequestPermissionsMethod(final NewPageActivity2 object) {
        Permissions4M.requestPermission(object, "null", 0);
    }

}
