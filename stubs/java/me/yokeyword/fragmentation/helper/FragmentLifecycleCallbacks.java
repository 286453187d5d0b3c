// Stand-in for Fragmentation's FragmentLifecycleCallbacks (not served by Maven Central): SupportActivity calls these for its SupportFragments.
package me.yokeyword.fragmentation.helper;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportFragment;

public class FragmentLifecycleCallbacks {

    public void onFragmentCreated(SupportFragment fragment, Bundle savedInstanceState) {
    }

    public void onFragmentResumed(SupportFragment fragment) {
    }

    public void onFragmentPaused(SupportFragment fragment) {
    }
}
