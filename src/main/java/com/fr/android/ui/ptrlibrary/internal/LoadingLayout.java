/*
 * Header or footer view for a pull-to-refresh list. The constructor inflates a horizontal or
 * vertical layout, finds its inner box, text and image, aligns the box by pull mode, applies an
 * optional background from styled attributes and ends in the reset look. The caller then moves it
 * through pullToRefresh, releaseToRefresh, refreshing and reset, each of which swaps the label and
 * the image background. pullToRefresh and releaseToRefresh then hand off to a subclass hook. Label
 * setters only replace the stored strings, which show on the next state change.
 */
package com.fr.android.ui.ptrlibrary.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.core.R;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.ptrlibrary.ILoadingLayout;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	
	/**
	 * One linear interpolator shared by every instance and visible to classes in this package.
	 */
	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	
	/**
	 * Fixed at construction; the mode decides which edge the inner box hugs.
	 */
	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;
	
	protected final ImageView mHeaderImage;
	/**
	 * Its size is what getContentSize reports, and its layout params carry the gravity set in the
	 * constructor.
	 */
	private LinearLayout mInnerLayout;

	private final TextView mHeaderText;

	/**
	 * Shown by pullToRefresh and reset; the setters below can replace it at any time.
	 */
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;

	private CharSequence mReleaseLabel;
	
	public LoadingLayout(Context context, final PullToRefreshBase.Mode mode, final PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		
		// Both inflate calls go through overridable methods, which run before any subclass field
		// initializers, so overrides must not read subclass fields. Any direction other than
		// HORIZONTAL gets the vertical layout.
		switch (scrollDirection) {
			case HORIZONTAL:
				LayoutInflater.from(context).inflate(getHorizontalLayout(), this);
				break;
			case VERTICAL:
			default:
				LayoutInflater.from(context).inflate(getVerticalLayout(), this);
				break;
		}
		
		// The inflated layout must contain this id as a LinearLayout, or the cast fails. Text and
		// image are looked up inside it and may be absent, hence the null checks below.
		mInnerLayout = (LinearLayout) findViewById(R.id.fr_fl_inner);
		
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.fr_pull_to_refresh_text_view);

		mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.fr_pull_to_refresh_image_view);
		
		// Works only if the inner box's params are FrameLayout params, as they are when it sits
		// directly in this FrameLayout.
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
        
		switch (mode) {
			case PULL_FROM_END:
				// Pulling from the end puts the box at the top (vertical) or left (horizontal)
				// edge, while pulling from the start below uses bottom or right; both branches
				// load the same three strings.
				lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
				// Load in labels
				mPullLabel = context.getString(R.string.fr_pull_refresh);
				mRefreshingLabel = context.getString(R.string.fr_refreshing);
				mReleaseLabel = context.getString(R.string.fr_release_refresh);
				break;

			case PULL_FROM_START:
			default:
				lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
				
				// Load in labels
				mPullLabel = context.getString(R.string.fr_pull_refresh);
				mRefreshingLabel = context.getString(R.string.fr_refreshing);
				mReleaseLabel = context.getString(R.string.fr_release_refresh);
				break;
		}

        // Set Background specified by xml
        if (null != attrs && attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
        	// The styled resource id is used, with the default background drawable id as fallback;
        	// a null lookup leaves the background untouched.
        	Drawable background = IFResourceUtil.getDrawableById(
					attrs.getResourceId(R.styleable.PullToRefresh_ptrHeaderBackground,R.drawable.fr_background_default));
            if (null != background) {
                ViewCompat.setBackground(this, background);
            }
        }

		if (null != mHeaderImage) {
			mHeaderImage.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_refresh));
		}

		// Starts every instance with the pull label and the refresh image showing.
		reset();
	}

	public final void setHeight(int height) {
		// Needs the view to already have layout params, that is, to have been added to a parent,
		// or this throws.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		requestLayout();
	}
	
	/**
	 * Measures the inner box along the scroll axis, not this view, and gives 0 before the first
	 * layout pass.
	 */
	public final int getContentSize() {
		switch (mScrollDirection) {
			case HORIZONTAL:
				return mInnerLayout.getWidth();
			case VERTICAL:
			default:
				return mInnerLayout.getHeight();
		}
	}

	/**
	 * INVISIBLE keeps the text and image in layout, so the view's size does not change;
	 * showInvisibleViews reverses this.
	 */
	public final void hideAllViews() {
		if (null != mHeaderText) {
			mHeaderText.setVisibility(View.INVISIBLE);
		}
		if (null != mHeaderImage) {
			mHeaderImage.setVisibility(View.INVISIBLE);
		}
	}

	public final void pullToRefresh() {
		if (null != mHeaderText) {
			mHeaderText.setText(mPullLabel);
		}

		if (null != mHeaderImage) {
			mHeaderImage.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_refresh));
		}
		
		// The base updates run first, so a subclass hook can adjust the text or image after them.
		pullToRefreshImpl();
	}

	public final void refreshing() {
		if (null != mHeaderText) {
			mHeaderText.setText(mRefreshingLabel);
		}

		if (null != mHeaderImage) {
			// A transparent color drawable clears the arrow image while refreshing; no subclass
			// hook runs here.
			mHeaderImage.setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	public final void releaseToRefresh() {
		if (null != mHeaderText) {
			mHeaderText.setText(mReleaseLabel);
		}
		if (null != mHeaderImage) {
			mHeaderImage.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_release_refresh));
		}

		releaseToRefreshImpl();
	}

	public final void reset() {
		if (null != mHeaderText) {
			mHeaderText.setText(mPullLabel);
		}
		
		if (null != mHeaderImage) {
			mHeaderImage.setVisibility(View.VISIBLE);
			// Also undoes a prior hideAllViews for the image, but not for the text.
			mHeaderImage.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_refresh));
		}
	}

	@Override
	public void setLastUpdatedLabel(@StringRes int resId) {
		// The resource overloads resolve the id and forward to the CharSequence overloads, so a
		// subclass overriding those covers both forms.
		setLastUpdatedLabel(getContext().getString(resId));
	}

	@Override
	public void setLoadingDrawable(@DrawableRes int resId) {
		setLoadingDrawable(ContextCompat.getDrawable(getContext(),resId));
	}

	@Override
	public void setPullLabel(@StringRes int resId) {
		setPullLabel(getContext().getString(resId));
	}

	@Override
	public void setRefreshingLabel(@StringRes int resId) {
		setRefreshingLabel(getContext().getString(resId));
	}

	@Override
	public void setReleaseLabel(@StringRes int resId) {
		setReleaseLabel(getContext().getString(resId));
	}

	/**
	 * Does nothing in this class; only a subclass override gives it effect.
	 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {

	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {

	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// No null check here, so the inflated layout must contain the text view for this call.
		mHeaderText.setTypeface(tf);
	}

	public final void showInvisibleViews() {
		if (null != mHeaderText) {
			mHeaderText.setVisibility(View.VISIBLE);
		}
		if (null != mHeaderImage) {
			mHeaderImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Callbacks for derivative Layouts
	 */
	
	protected int getHorizontalLayout() {
		// Called from the constructor; see the note there on overriding.
		return R.layout.fr_pull_to_refresh_header_horizontal;
	}
	
	protected int getVerticalLayout() {
		return R.layout.fr_pull_to_refresh_header_vertical;
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();	

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
	
}
