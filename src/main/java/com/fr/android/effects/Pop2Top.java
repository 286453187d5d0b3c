/*
 * Lifts the view 225 px upward in steps while fading it out. It then returns the view to its place
 * while it is invisible and fades it back in at the end.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Pop2Top extends BaseEffects {
    /**
     * Translation offsets in pixels; negative values move the view up.
     */
    public static final int TRANS_0 = -40;
    public static final int TRANS_1 = -80;
    public static final int TRANS_2 = -105;
    public static final int TRANS_3 = -150;
    public static final int TRANS_4 = -225;

    public static final float ALPHA_0 = 0.8f;
    public static final float ALPHA_1 = 0.6f;
    public static final float ALPHA_2 = 0.4f;
    public static final float ALPHA_3 = 0.2f;

    @Override
    protected void setupAnimation(View target) {
        // ObjectAnimator spaces keyframes evenly over the duration. Alpha's 9 values fall at
        // eighths: opaque until 2/8, transparent by 3/8, and opaque again at 8/8. TranslationY's
        // 15 values fall at fourteenths: -225 at 5/14 (about 0.36), and back to 0 at 6/14 (about
        // 0.43), while alpha is 0.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "alpha",
                        1, 1, 1, 0, 0, 0, 0, 0, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationY",
                        0, TRANS_0, TRANS_1, TRANS_2, TRANS_3, TRANS_4,
                        0, 0, 0, 0, 0, 0, 0, 0, 0).setDuration(mDuration)
        );
    }

}
