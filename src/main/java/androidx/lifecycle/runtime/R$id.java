package androidx.lifecycle.runtime;

/**
 * Id value read at run time; the field is not final, so it cannot be a case label.
 */
public final class R$id {

    public static int view_tree_lifecycle_owner = 2131362424;

}
