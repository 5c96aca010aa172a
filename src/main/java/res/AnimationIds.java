package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class AnimationIds {
    public static final int bounce = R.anim.bounce;
    public static final int fade = R.anim.fade;
    public static final int pulse = R.anim.pulse;
    public static final int swing = R.anim.swing;
    public static final int zoom = R.anim.zoom;
}
