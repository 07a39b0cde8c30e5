package androidx.recyclerview;

/**
 * Each array lists attribute ids in ascending order, and one array instance is shared by every
 * reader.
 */
public final class R$styleable {

    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968618, 2130969323};

    public static int[] FontFamily = {2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007};

    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968998, 2130969008, 2130969009, 2130969010, 2130969812};

    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static int[] GradientColorItem = {16843173, 16844052};

    /**
     * The RecyclerView_* fields are positions in this array: RecyclerView_spanCount = 10 reads
     * entry 10 of the resulting TypedArray. Reordering entries breaks every index.
     */
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130969332, 2130969578, 2130969621, 2130969627};

    public static int RecyclerView_android_clipToPadding = 1;

    public static int RecyclerView_android_descendantFocusability = 2;

    /**
     * Indices 0 to 11 cover all twelve entries exactly once.
     */
    public static int RecyclerView_android_orientation = 0;

    public static int RecyclerView_fastScrollEnabled = 3;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static int RecyclerView_layoutManager = 8;

    public static int RecyclerView_reverseLayout = 9;

    public static int RecyclerView_spanCount = 10;

    public static int RecyclerView_stackFromEnd = 11;

}
