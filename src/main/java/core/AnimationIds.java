package core;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class AnimationIds {
    public static final int shake = R.anim.shake;
    public static final int slide_in = R.anim.slide_in;
}
