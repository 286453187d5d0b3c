/*
 * An entry effect that shrinks the view from double size to normal while fading it in. The fade
 * lasts 1.5 times mDuration (1050 ms by default), so it ends after the scaling.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects {
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
		);
	}
}
