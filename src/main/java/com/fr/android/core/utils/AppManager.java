/*
 * Tracks activities in two ways. Application lifecycle callbacks keep currentActivity on the most
 * recently created or resumed activity and clear it on pause. A separate list of BaseActivity
 * instances, maintained by pushActivity and popActivity, lets finishAllActivity close them
 * together. It also keeps an application Context, resolves the Activity behind a wrapped Context,
 * and reaches an AppCompatActivity's support ActionBar. Lifecycle tracking starts only once init
 * has run. getTopActivity returns null between a pause and the next create or resume.
 */
package com.fr.android.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.fr.android.core.base.BaseActivity;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    
    private static class AppManagerHolder{
        private static AppManager instance = new AppManager();
    }
    
    public static AppManager getInstance(){
        return AppManagerHolder.instance;
    }
    
    private static final String TAG = "AppManager";
    /**
     * Prevents the lifecycle callbacks from being registered more than once when init is called
     * repeatedly.
     */
    private boolean hasInit = false;
    private Context applicationContext;
    private Activity currentActivity;
    private List<BaseActivity> activityList = new ArrayList<>();
    
    private AppManager(){}

    public void init(@NonNull Application application) {
        // This runs on every init call, so applicationContext is replaced even when registration
        // is skipped.
        applicationContext = application;
        if (!hasInit) {
            hasInit = true;
            // When activity A opens B, Android pauses A before creating and resuming B.
            // currentActivity therefore goes from A to null, and then to B.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    setCurrentActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    setCurrentActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    setCurrentActivity(null);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * 压入, 入栈操作
     * @param baseActivity
     */
    public void pushActivity(BaseActivity baseActivity) {
        // Marks the pushed activity as current. The contains check keeps each instance in the list
        // at most once, so pushing twice still needs only one pop.
        setCurrentActivity(baseActivity);
        if(!activityList.contains(baseActivity)) {
            activityList.add(baseActivity);
        }
        IFLogger.i(TAG, "activityList size = " + activityList.size());
    }

    /**
     * 弹出, 出栈操作
     * @param baseActivity
     */
    public void popActivity(BaseActivity baseActivity) {
        // An activity not in the list leaves the list unchanged.
        activityList.remove(baseActivity);
        IFLogger.i(TAG, "activityList size = " + activityList.size());
    }
    
    /**
     * Finishes every tracked activity in push order and then empties the list.
     */
    public void finishAllActivity() {
        for (BaseActivity activity:activityList) {
            activity.finish();
        }
        activityList.clear();
    }
    
    /**
     * The activity is finished even if it was never pushed.
     */
    public void finishActivity(@NonNull BaseActivity activity) {
        activityList.remove(activity);
        activity.finish();
    }
    
    /**
     * A static helper that works without an instance; it returns null when no Activity sits behind
     * the context.
     */
    public static Activity getActivity(Context context) {
        return findRealActivityContext(context);
    }

    public Activity getTopActivity() {
        return currentActivity;
    }

    /**
     * False while no activity is current, for example right after a pause.
     */
    public boolean isTopAppCompatActivity() {
        return currentActivity != null && currentActivity instanceof AppCompatActivity;
    }

    public @Nullable
    AppCompatActivity getTopAsAppCompatActivity() {
        return currentActivity != null && currentActivity instanceof AppCompatActivity ? (AppCompatActivity)currentActivity : null;
    }
    
    /**
     * 获取结果有可能为空
     */
    public static @Nullable ActionBar getActionBar(Context context) {
        // Null when no Activity is found, when it is not an AppCompatActivity, or when it has no
        // support action bar.
        Activity activity = findRealActivityContext(context);
        return activity != null && activity instanceof AppCompatActivity? ((AppCompatActivity)activity).getSupportActionBar() : null;
    }
    
    /**
     * Follows getBaseContext through nested ContextWrappers until it reaches an Activity. A null
     * input, or a chain ending in a context that is neither an Activity nor a ContextWrapper,
     * yields null.
     */
    private static Activity findRealActivityContext(Context baseContext) {
        if(baseContext == null) {
            return null;
        } else if(baseContext instanceof Activity) {
            return (Activity)baseContext;
        } else {
            return baseContext instanceof ContextWrapper ? findRealActivityContext(((ContextWrapper)baseContext).getBaseContext()) : null;
        }
    }

    public @Nullable
    ActionBar getTopActionBar() {
        // Returns null while currentActivity is null, because the lookup returns null for a null
        // context.
        return getActionBar(currentActivity);
    }

    /**
     * A non-null activity also refreshes applicationContext. Passing null keeps the previous
     * application context.
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    /**
     * Null until init or setCurrentActivity has supplied one.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
