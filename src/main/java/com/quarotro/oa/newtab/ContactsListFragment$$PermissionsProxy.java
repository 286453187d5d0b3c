/*
 * Routes Permissions4M results for ContactsListFragment. For code 3, the granted, denied and
 * rationale callbacks call getPermissionsGranted, permDenied and permRationale with 3; other codes
 * are ignored. customRationale always returns false, and intent does nothing.
 */
package com.quarotro.oa.newtab;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class ContactsListFragment$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<ContactsListFragment> {

    @Override
    public void granted(ContactsListFragment object, int code) {
        switch (code) {
            // 3 must equal ContactsListFragment.CODE_CALL_PHONE, which the annotated target
            // methods switch on.
            case 3:
                object.getPermissionsGranted(3);
                break;
        }
    }

    @Override
    public void denied(ContactsListFragment object, int code) {
        switch (code) {
            case 3:
                object.permDenied(3);
                break;
        }
    }

    @Override
    public void rationale(ContactsListFragment object, int code) {
        switch (code) {
            case 3:
                object.permRationale(3);
                break;
        }
    }

    @Override
    public boolean customRationale(ContactsListFragment object, int code) {
        return false;
    }

    @Override
    public void intent(ContactsListFragment object, int code, Intent intent) {
    }

    @Override
    public void startSyncRequestPermissionsMethod(ContactsListFragment object) {
        Permissions4M.requestPermission(object, "null", 0);
    }
}
