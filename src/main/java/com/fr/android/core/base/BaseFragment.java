package com.fr.android.core.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fr.android.core.utils.ActivityLifecycleManager;

/**
 * Base of the viewer's fragments. While created, a fragment listens to ActivityLifecycleManager,
 * so the newest fragment gets a back press or a permission result first. Both hooks return false
 * (not handled) unless a subclass overrides them.
 */
public class BaseFragment extends Fragment implements BackPressEventListener, RequestPermissionResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        ActivityLifecycleManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed(BackPressEvent event) {
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(RequestPermissionResultEvent event) {
        return false;
    }
}
