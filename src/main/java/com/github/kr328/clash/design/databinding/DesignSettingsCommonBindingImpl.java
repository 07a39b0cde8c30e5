/*
 * Pads a shared settings page from a Surface's insets. The root takes start and end, the activity
 * bar takes the top inset, and the content frame takes toolbar height plus the top inset, and the
 * bottom inset. The binding's variable here is the Surface itself, so setSurface registers it for
 * observation directly, and insets changes arrive through onChangeSurface. Every trigger sets a
 * bit in mDirtyFlags under synchronized(this); executeBindings takes and clears those bits, then
 * applies all padding in one step.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

public class DesignSettingsCommonBindingImpl extends DesignSettingsCommonBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The scroll root takes slot 3; slots 0 to 2 are the root, the content frame and the
        // activity bar.
        sViewsWithIds.put(R.id.scroll_root, 3);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public DesignSettingsCommonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DesignSettingsCommonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 1 is the number of observed slots (the Surface at slot 0); content comes from
        // slot 1 and the activity bar from slot 2.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[3]
            );
        this.activityBarLayout.setTag(null);
        this.content.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The first pass runs with bit 0x4 alone; this layout has no click listeners, so that bit
        // only drives padding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment leaves only 0x4, which lies inside the 0x7 mask, so a full
                // invalidation re-pads every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.surface is accepted; other ids return false, and a value that is not a Surface
        // makes the cast throw.
        if (BR.surface == variableId) {
            setSurface((com.github.kr328.clash.design.ui.Surface) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSurface(@Nullable com.github.kr328.clash.design.ui.Surface Surface) {
        // Registration happens here instead of in executeBindings, because the Surface is the
        // variable itself; a new Surface replaces the old one in slot 0.
        updateRegistration(0, Surface);
        this.mSurface = Surface;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.surface);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSurface(com.github.kr328.clash.design.ui.Surface Surface, int fieldId) {
        // A whole-object change sets 0x1 and an insets change sets 0x2; other properties return
        // false and trigger nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.insets) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing under the lock means changes made during the pass set new bits and schedule
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int surfaceInsetsEnd = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsStart = 0;
        int surfaceInsetsTop = 0;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;
        float floatContentPaddingTopAndroidDimenToolbarHeight = 0;
        com.github.kr328.clash.design.ui.Surface surface = mSurface;
        float contentPaddingTopAndroidDimenToolbarHeight = 0;

        // Any bit triggers the reads; for example, an insets change alone gives 0x2 & 0x7 = 2.
        if ((dirtyFlags & 0x7L) != 0) {



                if (surface != null) {
                    // read Surface.insets
                    surfaceInsets = surface.getInsets();
                }


                // With a null Surface or null insets, all values stay 0, and the content's top
                // padding is just the toolbar height.
                if (surfaceInsets != null) {
                    // read Surface.insets.end
                    surfaceInsetsEnd = surfaceInsets.getEnd();
                    // read Surface.insets.bottom
                    surfaceInsetsBottom = surfaceInsets.getBottom();
                    // read Surface.insets.start
                    surfaceInsetsStart = surfaceInsets.getStart();
                    // read Surface.insets.top
                    surfaceInsetsTop = surfaceInsets.getTop();
                }
                // read @dimen/toolbar_height
                contentPaddingTopAndroidDimenToolbarHeight = content.getResources().getDimension(R.dimen.toolbar_height);

                // read (@dimen/toolbar_height) + (Surface.insets.top)
                floatContentPaddingTopAndroidDimenToolbarHeight = contentPaddingTopAndroidDimenToolbarHeight + surfaceInsetsTop;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, surfaceInsetsTop);
            // Content top padding is toolbar height plus the inset; for example, 168.0 + 63 =
            // 231.0, so the content sits below the bar padded by 63.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.content, floatContentPaddingTopAndroidDimenToolbarHeight);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.content, surfaceInsetsBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsEnd);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Surface
        flag 1 (0x2L): Surface.insets
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
