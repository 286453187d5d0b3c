/*
 * An entry effect that turns the view in from 90 degrees about its vertical axis and slides it in
 * from 300 px to the left. It fades in over (mDuration*3)>>1, 1050 ms by default.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", ROTY, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", -ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 >> 1)
        );
    }
}
