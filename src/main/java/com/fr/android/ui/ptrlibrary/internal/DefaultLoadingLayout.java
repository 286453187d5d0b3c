package com.fr.android.ui.ptrlibrary.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.fr.android.core.R;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;

/**
 * The header and footer PullToRefreshBase uses: LoadingLayout's labels and images (fr_refresh while
 * pulling, fr_release_refresh past the refresh point). The image is turned only by onPullImpl and
 * set straight again by every state change.
 */
@SuppressLint("ViewConstructor")
public class DefaultLoadingLayout extends LoadingLayout {

	private static final float RELEASE_ROTATION = 180f;

	public DefaultLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.fr_refresh;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != mHeaderImage) {
			mHeaderImage.setImageDrawable(imageDrawable);
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Turns with the pull, up to half a turn at the refresh point (scale 1).
		if (null != mHeaderImage) {
			mHeaderImage.setRotation(Math.min(scaleOfLayout, 1f) * RELEASE_ROTATION);
		}
	}

	@Override
	protected void pullToRefreshImpl() {
		if (null != mHeaderImage) {
			mHeaderImage.setRotation(0f);
		}
	}

	@Override
	protected void refreshingImpl() {
		if (null != mHeaderImage) {
			mHeaderImage.setRotation(0f);
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
		if (null != mHeaderImage) {
			mHeaderImage.setRotation(0f);
		}
	}

	@Override
	protected void resetImpl() {
		if (null != mHeaderImage) {
			mHeaderImage.setRotation(0f);
		}
	}
}
