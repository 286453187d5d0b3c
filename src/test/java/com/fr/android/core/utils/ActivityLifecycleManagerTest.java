/*
 * Checks how BaseActivity passes back presses and permission results to listeners registered on
 * the ActivityLifecycleManager singleton, and to its fragments. Back listeners are tried newest
 * first, and one that returns true consumes the press, so the activity stays open. When no
 * listener or fragment consumes the press, the activity's normal back handling finishes it.
 * Listeners are removed in finally so the singleton carries none into later tests.
 */
package com.fr.android.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.android.core.base.BackPressEvent;
import com.fr.android.core.base.BackPressEventListener;
import com.fr.android.core.base.BaseFragment;
import com.fr.android.core.base.BaseActivity;
import com.fr.android.core.base.RequestPermissionResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleManagerTest {

    @Test
    public void backPressAndPermissionResultGoToTheNewestListenerFirst() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertSame(activity, AppManager.getInstance().getTopActivity());

        List<String> calls = new ArrayList<>();
        // ArrayList.add returns true, so the negation makes this listener record its call and then
        // decline the press.
        BackPressEventListener older = e -> !calls.add("older back"); // not consumed
        // Returns true from add, so this listener consumes the press and the older listener is
        // never reached.
        BackPressEventListener newer = e -> calls.add("newer back"); // consumed
        RequestPermissionResultListener permissions = e -> calls.add("permission " + e.getRequestCode());
        ActivityLifecycleManager manager = ActivityLifecycleManager.getInstance();
        manager.addListener(older);
        manager.addListener(permissions);
        manager.addListener(newer);
        try {
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
            // With the newer listener gone, the next press reaches the older one. It declines, so
            // the activity finishes.
            manager.removeListener(newer);
            activity.onBackPressed();
            // "older back" appears only once because the first press stopped at the newer
            // listener.
            assertEquals(List.of("newer back", "permission 7", "older back"), calls);
            assertTrue(activity.isFinishing());
        } finally {
            manager.removeListener(older);
            manager.removeListener(permissions);
            manager.removeListener(newer);
        }
    }

    /**
     * A fragment that consumes every back press it is offered.
     */
    public static class ConsumingFragment extends BaseFragment {
        @Override
        public boolean onBackPressed(BackPressEvent event) {
            return true;
        }
    }

    @Test
    public void aFragmentHandlesBackPressesOnlyWhileItLives() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ConsumingFragment fragment = new ConsumingFragment();
        // commitNow attaches the fragment synchronously, so it is already in place for the back
        // press that follows.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Once the fragment is removed nothing consumes the press, so the activity finishes.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
