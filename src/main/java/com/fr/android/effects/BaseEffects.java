/*
 * Base for one-shot view animations. start recentres the view's pivot, builds a fresh AnimatorSet,
 * lets the subclass fill it in setupAnimation through getAnimatorSet, and runs it. Subclasses
 * derive every animator duration from mDuration, which is 700 ms unless setDuration changes it
 * before start.
 */
package com.fr.android.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Abstract class for effects
 */
public abstract class BaseEffects {

    private static final int DURATION = 700;
    /**
     * Subclasses use ROTX as a translation distance in pixels and ROTY as a rotation angle in
     * degrees. Shake uses the ARG values as its keyframes.
     */
    protected static final int ROTX = 300;
    protected static final int ROTY = 90;
    protected static final int ARG4 = 25;
    protected static final float ARG1 = 0.1f;
    protected static final float ARG2 = 0.26f;
    protected static final float ARG3 = 0.42f;

    protected long mDuration = DURATION;

    /**
     * Each start() replaces this with a fresh set before running setupAnimation against it.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    public void start(View view) {
        reset(view);
        // This must come before setupAnimation, since subclasses add their animators to whatever
        // getAnimatorSet returns at that moment.
        mAnimatorSet = new AnimatorSet();
        setupAnimation(view);
        mAnimatorSet.start();
    }

    public void reset(View view) {
        // Uses measured size, so a view that has not been measured yet gets a 0,0 (top-left)
        // pivot.
        view.setPivotX(view.getMeasuredWidth() / 2.0f);
        view.setPivotY(view.getMeasuredHeight() / 2.0f);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /**
     * Affects only later start calls, because durations are read inside setupAnimation.
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    protected abstract void setupAnimation(View view);
}
