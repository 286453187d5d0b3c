/*
 * Wraps a synced horizontal scroll view in a pull-to-refresh container and turns sideways pulls
 * into column page loads. A pull can start only when the inner view reports it is at its start or
 * end. The refresh callback then asks the listener whether that side has a page, and it either
 * starts the load or ends the refresh at once. Once a load has started, this class does not end
 * the refresh, so the code that handles the load must end it.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.ui.synchroscrollview.IFSyncHorizontalScrollview;

/**
 * The sideways scrolling part of a grouped table. Pulled past its left end it loads the previous
 * column page, past its right end the next one (when the listener says there is one). Children
 * given in XML go into the scroll view.
 */
public class IFBIHorizontalTurnPageScrollView extends PullToRefreshBase<IFSyncHorizontalScrollview> {

    public interface TurnPageListener {
        boolean hasPrevious();

        void doLoadPrevious();

        boolean hasNext();

        void doLoadNext();
    }

    private TurnPageListener turnPageListener;

    public IFBIHorizontalTurnPageScrollView(Context context) {
        this(context, null);
    }

    public IFBIHorizontalTurnPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener<IFSyncHorizontalScrollview>() {
            @Override
            public void onRefresh(PullToRefreshBase<IFSyncHorizontalScrollview> refreshView, Mode direction) {
                // Without a listener, or with no page on the pulled side, the refresh ends at once
                // so the view leaves the refreshing state.
                if (turnPageListener == null) {
                    onRefreshComplete();
                } else if (direction == Mode.PULL_FROM_START && turnPageListener.hasPrevious()) {
                    // onRefreshComplete is not called on this path, so the listener's load has to
                    // end the refresh itself.
                    turnPageListener.doLoadPrevious();
                } else if (direction == Mode.PULL_FROM_END && turnPageListener.hasNext()) {
                    turnPageListener.doLoadNext();
                } else {
                    onRefreshComplete();
                }
            }
        });
    }

    public void setTurnPageListener(TurnPageListener turnPageListener) {
        this.turnPageListener = turnPageListener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child, including those inflated from XML, goes into the inner scroll view. The
        // index is ignored, so children are always appended.
        getRefreshableView().addView(child, params);
    }

    @Override
    protected IFSyncHorizontalScrollview createRefreshableView(Context context, AttributeSet attrs) {
        IFSyncHorizontalScrollview view = new IFSyncHorizontalScrollview(context);
        view.setHorizontalScrollBarEnabled(false);
        return view;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().isAtStart();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return getRefreshableView().isAtEnd();
    }
}
