/*
 * Exposes animation resource ids as mutable static ints, some bound to generated R.anim constants
 * and others to fixed literal ids.
 */
package app.resources;

import com.solvidor.MobileExtension.R;

public abstract class AnimationResources {

    public static int accelerate_interpolator = 2130771980;
    public static int spinning = 2130772007;
    public static int hold = R.anim.hold;
    public static int left_in = R.anim.left_in;
    public static int left_out = R.anim.left_out;
    public static int linear_interpolator = 2130772001;
    public static int right_in = R.anim.right_in;
    public static int right_out = R.anim.right_out;
}
