/*
 * An entry effect where the view starts edge-on, rotated 90 degrees about its vertical axis, and
 * at zero scale. Keyframes fall at quarters: rotation is 90, 88, 88, 45, 0 and scale is 0, 0.5,
 * 0.9, 0.9, 1, so the view stays nearly edge-on until halfway and then turns flat. Alpha runs over
 * 1.5 times mDuration.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Slit extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 90, 88, 88, 45, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 0.4f, 0.8f, 1).setDuration(mDuration * 3 / 2),
                ObjectAnimator.ofFloat(target, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration)
        );
    }

}
