/*
 * Shakes the view sideways over mDuration through 14 evenly spaced keyframes. The offsets swing
 * between -25 and +25 px (ARG4), with fractional offsets under 1 px between swings, and end at 0.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, ARG1, -ARG4, ARG2,
                        ARG4, ARG3, -ARG4, 0.58000004f, ARG4, 0.74f, -ARG4,
                        0.9f, 1, 0).setDuration(mDuration)
        );
    }
}
