/*
 * An exit effect that slides the view ROTX (300 px) right over mDuration while fading it out. The
 * shift binds after the multiply, so the fade runs (700*3)>>1 = 1050 ms and outlasts the slide.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class OutRight extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, ROTX).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration * 3 >> 1)
        );
    }

}
