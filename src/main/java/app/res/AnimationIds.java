/*
 * Holds integer resource ids for animation files as compile-time constants, so callers can pass
 * them wherever an animation resource id is expected. Most are literal values, but
 * show_top_to_bottom and shrink_from_bottom take their values from R.anim, so those two follow
 * whatever the resource compiler assigns. Because these fields are static final, each literal must
 * match the generated id for the same resource; otherwise lookups load the wrong animation or
 * fail.
 */
package app.res;

public final class AnimationIds {
    public static final int decelerate = 2130771969;
    public static final int rotate = 2130771970;
    public static final int rotate_around_center_point = 2130771971;
    public static final int show_bottom_to_top = 2130771972;
    public static final int show_rightbottom_to_lefttop = 2130771973;
    public static final int show_righttop_to_leftbottom = 2130771974;
    public static final int show_top_to_bottom = R.anim.show_top_to_bottom;
    public static final int shrink_from_bottom = R.anim.shrink_from_bottom;
    public static final int slide_down = 2130771977;
    public static final int slide_in_bottom = 2130771978;
    public static final int slide_in_bottom_to_top = 2130771979;
    public static final int slide_in_from_bottom = 2130771980;
    public static final int slide_in_from_top = 2130771981;
    public static final int slide_in_right_to_left = 2130771984;
    public static final int slide_out_bottom = 2130771985;
    public static final int slide_out_left_to_right = 2130771987;
    public static final int slide_out_to_bottom = 2130771989;
    public static final int slide_out_to_top = 2130771990;
    public static final int slide_out_top_to_bottom = 2130771991;
    public static final int slide_up = 2130771992;
    public static final int tp_fade_in = 2130771993;
    public static final int tp_fade_out = 2130771994;
}
