/*
 * An entry effect that swings the view in from ROTY (90 degrees) about its horizontal axis and
 * raises it from ROTX (300 px) below to its place. It fades in over 1.5 times mDuration.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationX", ROTY, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationY", ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }

}
