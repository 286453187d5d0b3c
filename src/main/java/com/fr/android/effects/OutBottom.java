/*
 * An exit effect that slides the view 600 px down while fading it out. Both animators use
 * mDuration >> 1, integer halving, so 700 gives 350 ms.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class OutBottom extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, 600).setDuration(mDuration >> 1),
                ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration >> 1)
        );
    }

}
