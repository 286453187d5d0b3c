package com.fr.android.ui.ptrlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.core.R;
import com.fr.android.ui.ptrlibrary.internal.DefaultLoadingLayout;
import com.fr.android.ui.ptrlibrary.internal.LoadingLayout;

/**
 * A layout that wraps a scrolling view (the refreshable view, made by the subclass) between a
 * header and a footer LoadingLayout, hidden by negative padding. When the refreshable view is at
 * its start (or end) and the finger keeps pulling, this layout scrolls itself to reveal the header
 * (or footer), at half the finger's travel. Pulled past the loading layout's size, a release
 * starts a refresh that lasts until onRefreshComplete.
 *
 * Each state change (RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) goes to the
 * OnPullEventListener with the direction of the pull; reaching REFRESHING also goes to the
 * OnRefreshListener. The mode says which ends may be pulled; XML may set it with ptrMode and the
 * loading layouts' background with ptrHeaderBackground.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView, Mode direction);
	}

	/**
	 * The layout moves by 1/FRICTION of the finger's travel.
	 */
	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private final int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionX, mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private ValueAnimator mScrollAnimator;
	private OnPullEventListener<T> mOnPullEventListener;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			int index = a.getInteger(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal());
			if (index >= 0 && index < Mode.values().length) {
				mMode = Mode.values()[index];
			}
		}

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
		a.recycle();

		updateUIForMode();
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	/**
	 * Shows the loading layouts the mode needs. A pull of the other direction stops working at once.
	 */
	public final void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	/**
	 * Ends a refresh: the loading layout resets and scrolls out of sight. Does nothing while not
	 * refreshing.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Creates the view to wrap; called once, from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * The direction the refreshable view scrolls in; called from the constructor, so it must not
	 * depend on the subclass's fields.
	 */
	public abstract Orientation getPullToRefreshScrollDirection();

	/**
	 * True when the refreshable view is scrolled to its start, so a further pull reveals the
	 * header.
	 */
	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout layout = new DefaultLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// The refreshable view does not scroll while a refresh is shown.
				if (isRefreshing()) {
					return true;
				}
				checkStartDrag(event);
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionX = mInitialMotionX = event.getX();
					mLastMotionY = mInitialMotionY = event.getY();
					mIsBeingDragged = false;
				}
				break;
			}
			default:
				break;
		}
		return mIsBeingDragged;
	}

	/**
	 * Starts a drag when the refreshable view is at an end the mode lets pull and the finger has
	 * moved past the touch slop, more along the scroll axis than across it.
	 */
	private void checkStartDrag(MotionEvent event) {
		if (!isReadyForPull()) {
			return;
		}
		final float x = event.getX(), y = event.getY();
		final float diff, oppositeDiff;
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			diff = x - mLastMotionX;
			oppositeDiff = y - mLastMotionY;
		} else {
			diff = y - mLastMotionY;
			oppositeDiff = x - mLastMotionX;
		}
		final float absDiff = Math.abs(diff);
		if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				startDrag(x, y, Mode.PULL_FROM_START);
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				startDrag(x, y, Mode.PULL_FROM_END);
			}
		}
	}

	private void startDrag(float x, float y, Mode direction) {
		mLastMotionX = x;
		mLastMotionY = y;
		mIsBeingDragged = true;
		mCurrentMode = direction;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (isRefreshing()) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				// This layout gets the moves itself when no child took the down event.
				if (!mIsBeingDragged) {
					checkStartDrag(event);
				}
				if (mIsBeingDragged) {
					mLastMotionX = event.getX();
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionX = mInitialMotionX = event.getX();
					mLastMotionY = mInitialMotionY = event.getY();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
			}
			default:
				break;
		}
		return false;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	/**
	 * Follows the finger: scrolls by the pull divided by FRICTION, and switches between
	 * PULL_TO_REFRESH and RELEASE_TO_REFRESH where the scroll passes the loading layout's size.
	 */
	private void pullEvent() {
		final float initialMotion, lastMotion;
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			initialMotion = mInitialMotionX;
			lastMotion = mLastMotionX;
		} else {
			initialMotion = mInitialMotionY;
			lastMotion = mLastMotionY;
		}
		final int newScrollValue;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(initialMotion - lastMotion, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(initialMotion - lastMotion, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0 && !isRefreshing()) {
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				currentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				LoadingLayout layout = currentLoadingLayout();
				layout.refreshing();
				// Holds the loading layout fully in view during the refresh.
				smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? layout.getContentSize() : -layout.getContentSize());
				break;
			default:
				break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
		if (state == State.REFRESHING && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this, mCurrentMode);
		}
	}

	/**
	 * Scrolls this layout, clamped to the size of the loading layouts. Negative values reveal the
	 * header, positive the footer; the loading layouts are visible only while scrolled.
	 */
	private void setHeaderScroll(int value) {
		final int maximumPullScroll = getMaximumPullScroll();
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		mHeaderLayout.setVisibility(value < 0 ? View.VISIBLE : View.INVISIBLE);
		mFooterLayout.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			scrollTo(value, 0);
		} else {
			scrollTo(0, value);
		}
	}

	private void smoothScrollTo(int newScrollValue) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		final int oldScrollValue = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
		if (oldScrollValue == newScrollValue) {
			setHeaderScroll(newScrollValue);
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(oldScrollValue, newScrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.setInterpolator(new DecelerateInterpolator());
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	private int getMaximumPullScroll() {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			return Math.round(getWidth() / FRICTION);
		}
		return Math.round(getHeight() / FRICTION);
	}

	/**
	 * Puts the header first and the footer last as the mode asks, and removes the others.
	 */
	private void updateUIForMode() {
		final LinearLayout.LayoutParams lp = getLoadingLayoutLayoutParams();
		if (mHeaderLayout.getParent() == this) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			super.addView(mHeaderLayout, 0, lp);
		}
		if (mFooterLayout.getParent() == this) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			super.addView(mFooterLayout, -1, getLoadingLayoutLayoutParams());
		}
		refreshLoadingViewsSize();
		mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
	}

	private LinearLayout.LayoutParams getLoadingLayoutLayoutParams() {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Makes each shown loading layout as big as the largest pull, and hides it behind a negative
	 * padding of the same size.
	 */
	private void refreshLoadingViewsSize() {
		final int maximumPullScroll = getMaximumPullScroll();
		int pLeft = getPaddingLeft(), pTop = getPaddingTop(), pRight = getPaddingRight(), pBottom = getPaddingBottom();
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			pLeft = 0;
			pRight = 0;
			if (mMode.showHeaderLoadingLayout()) {
				mHeaderLayout.setWidth(maximumPullScroll);
				pLeft = -maximumPullScroll;
			}
			if (mMode.showFooterLoadingLayout()) {
				mFooterLayout.setWidth(maximumPullScroll);
				pRight = -maximumPullScroll;
			}
		} else {
			pTop = 0;
			pBottom = 0;
			if (mMode.showHeaderLoadingLayout()) {
				mHeaderLayout.setHeight(maximumPullScroll);
				pTop = -maximumPullScroll;
			}
			if (mMode.showFooterLoadingLayout()) {
				mFooterLayout.setHeight(maximumPullScroll);
				pBottom = -maximumPullScroll;
			}
		}
		setPadding(pLeft, pTop, pRight, pBottom);
	}

	/**
	 * The refreshable view keeps exactly this layout's size, so the loading layouts stay outside.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Sizes change inside a layout pass, so the new sizes are applied just after it.
		post(new Runnable() {
			@Override
			public void run() {
				refreshLoadingViewsSize();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
				if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
					lp.width = w;
				} else {
					lp.height = h;
				}
				mRefreshableViewWrapper.requestLayout();
			}
		});
	}
}
