package com.fr.android.effects;

/**
 * The effects by name; getAnimator gives a new effect each call, so effects running at the same
 * time do not share an AnimatorSet.
 */
public enum Effectstype {

    Fall(Fall.class),
    NewsPaper(NewsPaper.class),
    OutBottom(OutBottom.class),
    OutRight(OutRight.class),
    Pop2Top(Pop2Top.class),
    RotateBottom(RotateBottom.class),
    RotateLeft(RotateLeft.class),
    Shake(Shake.class),
    SideFall(SideFall.class),
    Slit(Slit.class),
    Slidetop(SlideTop.class),
    SlideBottom(SlideBottom.class),
    Fadeout(FadeOut.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> effectsClazz) {
        this.effectsClazz = effectsClazz;
    }

    public BaseEffects getAnimator() {
        try {
            return effectsClazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create effect " + effectsClazz.getName(), e);
        }
    }
}
