// Stand-in for Fragmentation's SupportActivity (not served by Maven Central): root fragments added, shown and hidden through the support FragmentManager.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.helper.FragmentLifecycleCallbacks;

public class SupportActivity extends AppCompatActivity {

    private final List<SupportFragment> mRootFragments = new ArrayList<>();

    /**
     * Adds all fragments to the container (tag = class name) and shows only the one at showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            SupportFragment fragment = fragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
            mRootFragments.add(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides every other SupportFragment of this activity.
     */
    public void showHideFragment(SupportFragment showFragment) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> others = new ArrayList<Fragment>(mRootFragments);
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && !others.contains(f)) {
                others.add(f);
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : others) {
            if (f != showFragment && (f.isAdded() || mRootFragments.contains(f))) {
                ft.hide(f);
            }
        }
        if (showFragment != null && (showFragment.isAdded() || mRootFragments.contains(showFragment))) {
            ft.show(showFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * Back key: pops the fragment back stack, or finishes the activity when it is empty.
     */
    public void onBackPressedSupport() {
        // Fragments are never asked to handle the key here, unlike Fragmentation, which first
        // offers it to the top fragment's onBackPressedSupport.
        super.onBackPressed();
    }

    public void registerFragmentLifecycleCallbacks(final FragmentLifecycleCallbacks callbacks) {
        // Only the created, resumed and paused events are passed on, including for nested
        // fragments because recursive is true; Fragmentation's own callbacks report more events.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof SupportFragment) {
                    callbacks.onFragmentCreated((SupportFragment) f, savedInstanceState);
                }
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof SupportFragment) {
                    callbacks.onFragmentResumed((SupportFragment) f);
                }
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                if (f instanceof SupportFragment) {
                    callbacks.onFragmentPaused((SupportFragment) f);
                }
            }
        }, true);
    }
}
