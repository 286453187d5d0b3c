/*
 * Frame that lets a single-finger downward drag pull its content down by half the finger's travel,
 * while a separate hint view follows it. Releasing past the threshold starts a refresh through the
 * listener and holds the content 100dp down. exitRefresh or exitRefreshImmediate then show the
 * result and animate the scroll back to 0. Touches go to children first, and only a move they
 * leave unhandled, or any finger lift, drives the pull. deltaY, lastMotionY, canScroll and
 * currentState are shared across these touch steps and the reset animation.
 */
package com.fr.android.ui.pull2refresh;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.report.IFVerticalScrollStatusListener;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.pull2refresh.IFPull2RefreshHintLayout.HintType;

public class IFPull2RefreshInnerContainer extends FrameLayout implements NestedScrollingParent {
	/**
	 * Halves finger travel into content scroll and hint margin.
	 */
	public static final float TWO_F = 2f;
	public static final float THOU_F = 1000f;
	/**
	 * exitRefresh keeps the result hint on screen this long before scrolling back.
	 */
	public static final int MILLIS_IN_FUTURE = 1000;
	public static final int COUNT_DOWN_INTERVAL = 500;
	//下拉刷新提示的高度，下拉时使用
	private static float PULL_DOWN_HEIGHT;
	private IFPull2RefreshHintLayout hintLayout;
	private boolean canScroll = true;
	private float lastMotionY;
	private float deltaY;
	private boolean enabled = true;
	private IFPull2RefreshListener refreshListener;
	private ScrollToNormalRunnable scrollToNormalRunnable;
	private IFVerticalScrollStatusListener verticalScrollStatusListener;

	private NestedScrollingParentHelper mNestedScrollingParentHelper;

	/**
	 * Length of the scroll-back animation in milliseconds; DELAY_MILLIS is the gap between its
	 * frames.
	 */
	public static final int ANI_DALAY = 250;
	public static final int DELAY_MILLIS = 16;

	private State currentState = State.NORMAL;


	public IFPull2RefreshInnerContainer(Context context) {
		super(context);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);

        // Twice dip2px(100) is the drag distance needed to trigger a refresh. Because the field is
        // static, every new instance rewrites it for all instances.
        PULL_DOWN_HEIGHT = IFHelper.dip2px(getContext(), 100) * 2;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only stored for isOnTouchEnable. super is not called, so the view's own enabled state
		// stays unchanged.
		this.enabled = enabled;
	}

	public void setTopHint(IFPull2RefreshHintLayout linearLayout){
		hintLayout = linearLayout;
	}

	public void setRefreshListener(IFPull2RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}


	public void exitRefresh(boolean refreshResult){
		if(refreshResult){
			currentState = State.REFRESHED;
		}else{
			currentState = State.FAILED;
		}

		changeHintStatus(currentState);
		Timer timer = new Timer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		timer.start();
	}

	public void exitRefreshImmediate(){
		currentState = State.REFRESHED;
		changeHintStatus(currentState);
		// Skips the one-second result pause that exitRefresh uses.
		smoothScrollTo(deltaY);
	}

	private void changeHintStatus(State currentState) {
		if(hintLayout != null){
			// NORMAL matches no case, so switching to it leaves the hint as it was.
			switch (currentState){
				case FAILED:
					hintLayout.setHintType(HintType.FAILED);
					break;
				case PULLING:
					hintLayout.setHintType(HintType.NORMAL);
					break;
				case REFRESHING:
					hintLayout.setHintType(HintType.WAITING);
					break;
				case REFRESHED:
					hintLayout.setHintType(HintType.SUCCESS);
					break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// With two or more fingers the pull logic is skipped entirely.
		if(ev.getPointerCount() > 1){
			result = super.dispatchTouchEvent(ev);
		}else{
				result = super.dispatchTouchEvent(ev);
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					onUserInteraction(ev);
				}

				// A move only pulls when no child consumed it, so a child that handles the move
				// keeps it. A lift always reaches onTouchEvent, so a pull can finish.
				if (ev.getAction() == MotionEvent.ACTION_MOVE && !result) {
					result = onTouchEvent(ev);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					result = onTouchEvent(ev);
				}
		}

		return result;
	}

	private void onUserInteraction(MotionEvent ev) {
		lastMotionY = ev.getY();
		deltaY = 0;
		if(hintLayout != null) {
			// Places the hint above view. For example, dip2px(100) of 200 and a text height of 50
			// give a margin of -150.
			int initTopMargin = -IFHelper.dip2px(getContext(), 100) / 2 - hintLayout.getTextHeight();
			hintLayout.setTopMargin(initTopMargin);
		}

	}

	class Timer extends CountDownTimer {

		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Runs once after the full countdown; the ticks do nothing.
			smoothScrollTo(deltaY);
		}

	}

	private void smoothScrollTo(float deltaY) {
		// Starts where the content is: half of deltaY after a pull, -100dp after a refresh.
		int diff = getScrollY();
		// Animates from the current scroll back to 0. The state becomes NORMAL at once, before the
		// animation ends.
		scrollToNormalRunnable = new ScrollToNormalRunnable(diff, 0);
		currentState = State.NORMAL;
		changeHintStatus(currentState);
		post(scrollToNormalRunnable);
	}

	/**
	 * 下拉/刷新结束后复位的滚动
	 */
	final class ScrollToNormalRunnable implements Runnable {

		private final Interpolator interpolator;
		private int current;
		private int target;
		private long startTime = -1;

		public ScrollToNormalRunnable(int current, int target) {
			this.target = target;
			this.current = current;
			interpolator  = new DecelerateInterpolator();
		}

		@Override
		public void run() {
			long millis;
			// The first frame only records the start time and moves nothing.
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
				millis = 0;
			} else {
				long oneSecond = 1000L;
				// Maps elapsed time onto 0..1000 over 250ms; each frame moves a decelerated
				// fraction of the remaining distance. For example, current -200 at 125ms gives
				// progress 0.5, interpolation 0.75, delta -150 and current -50. At 250ms the
				// fraction is 1, so current lands exactly on target and posting stops.
				millis = (System.currentTimeMillis() - startTime) * oneSecond / ANI_DALAY;
				millis = Math.max(Math.min(millis, oneSecond), 0);
				int delta = Math.round((current - target)
						* interpolator.getInterpolation(millis / THOU_F));
				current -= delta;
				scrollTo(0, current);
			}

			if (current != target) {
				postDelayed(this, DELAY_MILLIS);
			} else {
				currentState = State.NORMAL;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(isOnTouchEnable(event)) {

			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
					// deltaY grows negative as the finger moves down; it sums the inverted finger
					// travel since the down event.
					float tmp = event.getY() - lastMotionY;
					deltaY -= tmp;
					// With a threshold of 400px, a total downward drag of 400px or more triggers
					// the refresh.
					if (currentState == State.PULLING && deltaY + PULL_DOWN_HEIGHT <= 0) {
						//执行刷新
						currentState = State.REFRESHING;
						if (refreshListener != null) {
							IFContextManager.setDoingRefresh(true);
							refreshListener.doRefresh();
						}
						changeHintStatus(currentState);
						// Holds the content 100dp down so the waiting hint stays visible;
						// returning here skips super.onTouchEvent.
						scrollTo(0, -IFHelper.dip2px(getContext(), 100));

						return true;
					} else if (currentState == State.NORMAL) {
						// NORMAL means no move passed the 1px check, so there is nothing to undo.
						return true;
					}

					// Reached on a short pull, or on a lift while a result is still shown. The
					// hint is hidden, and the next setHintType shows it again.
					smoothScrollTo(deltaY);
					if(hintLayout!=null) {
						hintLayout.setVisibility(View.GONE);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					float currentDeltaY = event.getY() - lastMotionY;
					float abs = Math.abs(currentDeltaY);
					// Moves of 1px or less change no state, yet lastMotionY still advances below,
					// so that travel is dropped from deltaY.
					if (abs > 1) {
						currentState = State.PULLING;
						changeHintStatus(currentState);
						deltaY -= currentDeltaY;
						pull(deltaY);
					}

					if (hintLayout != null) {
						if (deltaY + PULL_DOWN_HEIGHT <= 0) {
							hintLayout.setHintType(HintType.OK);
						} else {
							hintLayout.setHintType(HintType.NORMAL);
						}
						int initTopMargin = 0;
						// While the content follows the finger, the hint moves by half the finger
						// step to keep pace with it. Once past the threshold, the margin is set to
						// 0.
						if(canScroll) {
							//随下拉距离不断计算hintLayout的上边距
							int currentTopMargin = hintLayout.getTopMargin();
							int marginDelta = Math.round(currentDeltaY / TWO_F);

							initTopMargin = currentTopMargin + marginDelta;
						}
						hintLayout.setTopMargin(initTopMargin);
					}

					lastMotionY = event.getY();

					break;
			}

			result = super.onTouchEvent(event);
		}
		return result;
	}

	private boolean isOnTouchEnable(MotionEvent event) {
		// Touches within 60dp of the left screen edge are ignored.
		if(event.getRawX() < IFHelper.dip2px(getContext(), 60)) return false;

		//刷新中或离线使用时不处理触摸事件
		if(currentState == State.REFRESHING || IFAppConfig.isOfflineUse()){
			return false;
		}

		//未滚动到顶部时不处理触摸事件
		if(verticalScrollStatusListener != null){
			// A listener reporting that the content is not scrolled to its start blocks the pull,
			// so normal scrolling takes precedence.
			if(!verticalScrollStatusListener.isScroll2Start()){
				return false;
			}
		}

		return enabled;
	}

	private void pull(float deltaY) {
		boolean withinPullHeight = false;
		if(canScroll) {
			// Example with a 400px threshold: deltaY -380 scrolls to -190 and keeps canScroll.
			// deltaY -420 scrolls to -210 and then clears it, so later moves past the threshold
			// leave the content still.
			float f = deltaY / TWO_F;
			int deltaYInt = Math.round(f);
			scrollTo(0, deltaYInt);
		}
		if(PULL_DOWN_HEIGHT + deltaY > 0){
			withinPullHeight = true;
		}

		canScroll = withinPullHeight;
	}

	public void setVerticalScrollStatusListener(IFVerticalScrollStatusListener listener){
		this.verticalScrollStatusListener = listener;
	}

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts nested scrolls on any axis but consumes none; the pre-scroll and fling callbacks
        // leave all motion to the child.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {

    }

	@Override
	public void onStopNestedScroll(View target) {
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return false;
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public int getNestedScrollAxes() {
		// onNestedScrollAccepted does not pass axes to the helper, so this returns the helper's
		// own stored value.
		return mNestedScrollingParentHelper.getNestedScrollAxes();
	}


	private enum State{
		REFRESHING, REFRESHED, FAILED, PULLING, NORMAL
	}
}
