package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideTop extends BaseEffects {

    @Override
    protected void setupAnimation(View target) {
        // Drops in from ROTX (300 px) above its place while fading in; the fade is 3/2 of
        // mDuration, so a view hidden by FadeOut comes back fully opaque.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }

}
