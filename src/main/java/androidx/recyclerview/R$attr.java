package androidx.recyclerview;

/**
 * Attribute id, not the style itself; not final, so it cannot be a case label.
 */
public final class R$attr {

    public static int recyclerViewStyle = 2130969573;

}
