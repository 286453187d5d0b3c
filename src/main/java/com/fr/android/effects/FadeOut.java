package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeOut extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        // Fades from opaque to invisible in place; the view keeps alpha 0 afterwards.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration)
        );
    }

}
