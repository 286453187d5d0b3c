/*
 * Each activity built on this class pushes itself onto AppManager's stack when created and pops
 * itself when destroyed. A back press goes to ActivityLifecycleManager first, and the default back
 * action runs only when no listener consumed it. Permission results go to the listeners after the
 * default handling, whatever the default did.
 */
package com.fr.android.core.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fr.android.core.utils.ActivityLifecycleManager;
import com.fr.android.core.utils.AppManager;

/**
 * Base of the viewer's activities: keeps AppManager's activity stack, and hands back presses and
 * permission results to the listeners of ActivityLifecycleManager, newest first.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Popped before super.onDestroy, so the stack no longer lists this activity during the
        // rest of teardown.
        AppManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 监听者消费了返回事件则不再执行默认的返回
        if (!ActivityLifecycleManager.getInstance().publishEvent(new BackPressEvent(this))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifecycleManager.getInstance().publishEvent(
                new RequestPermissionResultEvent(this, requestCode, permissions, grantResults));
    }
}
