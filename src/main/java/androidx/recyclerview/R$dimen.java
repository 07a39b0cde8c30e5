package androidx.recyclerview;

/**
 * Each field holds a resource id, not a size; resolve pixels through Resources.
 */
public final class R$dimen {

    public static int fastscroll_default_thickness = 2131165339;

    public static int fastscroll_margin = 2131165340;

    public static int fastscroll_minimum_range = 2131165341;

}
