/*
 * Places a pull-to-refresh container and its hint layout in one FrameLayout of a Robolectric
 * activity, then drives them with touches given in dp and converted to pixels. A long pull shows
 * the pull label and then the release label, calls the refresh listener once, and holds the
 * content 100dp down. A short pull, a touch near the left edge, or the offline flag leaves the
 * refresh count at zero. Scroll-backs are awaited in real time, and static flags are reset so they
 * do not reach other tests.
 */
package com.fr.android.ui.pull2refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fr.android.core.R;
import com.fr.android.effects.Effectstype;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase.Mode;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase.Orientation;
import com.fr.android.ui.ptrlibrary.internal.DefaultLoadingLayout;
import com.quarotro.oa.OaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IFPull2RefreshInnerContainerTest {

    /**
     * JUnit makes a new instance for each test method, so the activity, views and counter start
     * fresh every time.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
    private final IFPull2RefreshHintLayout hint = new IFPull2RefreshHintLayout(context);
    private final IFPull2RefreshInnerContainer container = new IFPull2RefreshInnerContainer(context);
    /**
     * A one-element array lets the listener lambda count refreshes, since a local int could not be
     * changed from inside it.
     */
    private final int[] refreshes = new int[1];

    private void setUpPage() {
        FrameLayout page = new FrameLayout(context);
        page.addView(hint);
        page.addView(container);
        // The hint must be attached before any touch so that it can follow the pull.
        container.setTopHint(hint);
        container.setRefreshListener(() -> refreshes[0]++);
        context.setContentView(page); // the container scrolls back with posts, which run once it is on screen
    }

    /** One finger at x (dp) going down, then to each y (dp) in turn, then up at the last one. */
    private void drag(float x, float... ys) {
        // ys[0] is where the finger goes down, so at least one y is required. The UP comes at the
        // last y without an extra move.
        touch(MotionEvent.ACTION_DOWN, x, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            touch(MotionEvent.ACTION_MOVE, x, ys[i]);
        }
        touch(MotionEvent.ACTION_UP, x, ys[ys.length - 1]);
    }

    private void touch(int action, float x, float y) {
        // dip2px keeps the distances the same in dp at any density: under the xxhdpi qualifier of
        // the second test, 60dp becomes about 180px.
        MotionEvent event = MotionEvent.obtain(0, 0, action, IFHelper.dip2px(context, x), IFHelper.dip2px(context, y), 0);
        container.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once dispatch is done.
        event.recycle();
    }

    /** The scroll back is timed with System.currentTimeMillis, so this waits in real time as well. */
    private void waitScrolledBack() {
        // waitFor idles the looper in 100 ms steps while also sleeping in real time, and fails
        // after ten seconds.
        OaTestSupport.waitFor(() -> container.getScrollY() == 0);
    }

    @Test
    public void headerLabelsALongPullRefreshesAndAnEffectAnimates() {
        // The header is built on its own, never attached to the container, just to check that its
        // label switches on releaseToRefresh.
        DefaultLoadingLayout header = new DefaultLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        TextView label = header.findViewById(R.id.fr_pull_to_refresh_text_view);
        assertEquals("下拉刷新", label.getText().toString());
        header.releaseToRefresh();
        assertEquals("释放刷新", label.getText().toString());

        setUpPage();
        // Going down at 10dp and moving to 160dp shows the pull label, while moving on to 310dp
        // shows the release label. The point where it switches lies between 150dp and 300dp of
        // finger travel.
        touch(MotionEvent.ACTION_DOWN, 120, 10);
        touch(MotionEvent.ACTION_MOVE, 120, 160);
        assertEquals("下拉刷新\n", OaTestSupport.screenText(hint));
        touch(MotionEvent.ACTION_MOVE, 120, 310);
        assertEquals("释放刷新\n", OaTestSupport.screenText(hint));
        touch(MotionEvent.ACTION_UP, 120, 310);
        assertEquals(1, refreshes[0]);
        assertTrue(IFContextManager.isDoingRefresh());
        IFContextManager.setDoingRefresh(false); // as the refreshed content does
        assertEquals("正在刷新…\n", OaTestSupport.screenText(hint));
        // While refreshing, the content is held 100dp down, which gives a negative scrollY.
        assertEquals(-IFHelper.dip2px(context, 100), container.getScrollY());

        drag(120, 10, 300); // a touch while refreshing is ignored and does not keep the content down
        container.exitRefresh(true);
        waitScrolledBack();
        // The count is still one, so the drag made during the refresh did not start a second
        // refresh.
        assertEquals(1, refreshes[0]);

        Effectstype.Fadeout.getAnimator().start(container);
        // Advancing the looper clock by two seconds lets the Fadeout animator end at alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, container.getAlpha(), 0f);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theHintMovesWithThePulledContent() {
        setUpPage();
        touch(MotionEvent.ACTION_DOWN, 120, 10);
        // The hint's margin at touch-down is the baseline, so the later difference equals exactly
        // how far the content has scrolled.
        int top = hint.getTopMargin();
        touch(MotionEvent.ACTION_MOVE, 120, 60);
        assertEquals(-container.getScrollY(), hint.getTopMargin() - top);
    }

    @Test
    public void aShortPullAnEdgeTouchOrOfflineUseDoesNotRefresh() {
        setUpPage();
        // A 140dp pull is too short, so the hint hides again and the content scrolls back.
        drag(120, 10, 150);
        assertEquals(View.GONE, hint.getVisibility());
        waitScrolledBack();

        drag(30, 10, 400); // within 60dp of the screen's left edge
        // isOffLine is static, so the finally block resets it even if the drag throws, keeping it
        // from leaking into other tests.
        com.fr.android.app.model.IFAppConfig.isOffLine = true;
        try {
            drag(120, 10, 400);
        } finally {
            com.fr.android.app.model.IFAppConfig.isOffLine = false;
        }
        assertEquals(0, refreshes[0]);
        // Neither the edge drag nor the offline drag moved the content.
        assertEquals(0, container.getScrollY());
    }
}
