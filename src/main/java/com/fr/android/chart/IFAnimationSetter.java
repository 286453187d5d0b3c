package com.fr.android.chart;

/**
 * Something an animation drives: it sets the factor (0 to 1) frame by frame.
 */
public interface IFAnimationSetter {

    void setAnimationType(IFAnimationType animationType);

    IFAnimationType getAnimationType();

    /**
     * The object whose factor the animation sets.
     */
    IFAnimationSetter getAnimationObject();

    void setFactor(float factor);
}
