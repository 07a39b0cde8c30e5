/*
 * Binds the meta feature settings screen to its MetaFeatureSettingsDesign. Each binding pass reads
 * self.surface.insets and spreads them over three views: the bar takes the top inset, the content
 * frame takes the toolbar height plus the top inset above and the bottom inset below, and the root
 * takes start and end. self.surface is watched as local field 0, so surface and inset notices set
 * dirty bits and schedule a pass. The click listener is attached once, on a full invalidation.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

/**
 * Binds design_settings_meta_feature: pads the views by self.surface's insets like
 * DesignSettingsBindingImpl, and turns a click on clearView into the ResetOverride request.
 */
public class DesignSettingsMetaFeatureBindingImpl extends DesignSettingsMetaFeatureBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only scroll_root is found by id (slot 4). Slots 0 to 3 are tagged views.
        sViewsWithIds.put(R.id.scroll_root, 4);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public DesignSettingsMetaFeatureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0, the content frame at 1, the bar at 2, the clear view at 3 and
        // the scroll view, found by id, at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DesignSettingsMetaFeatureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed field, self.surface in slot 0.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[4]
            );
        this.activityBarLayout.setTag(null);
        this.clearView.setTag(null);
        // Clears the tags that mapBindings used to find the tagged views.
        this.content.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is enough for the next pass to redo every padding and attach the click
                // listener.
                mDirtyFlags = 0x8L;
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
        if (BR.self == variableId) {
            // Only BR.self is accepted; an object that is not a MetaFeatureSettingsDesign makes
            // the cast throw.
            setSelf((com.github.kr328.clash.design.MetaFeatureSettingsDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.MetaFeatureSettingsDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
        // Schedules a pass rather than binding now, so the new design's surface is read on that
        // pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // A whole-surface change sets 0x1 and an insets change sets 0x4; other surface fields
        // return false and trigger nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.insets) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and cleared under the lock, so a change made during this pass marks a
            // fresh rebind instead of being lost.
            mDirtyFlags = 0;
        }
        int selfSurfaceInsetsEnd = 0;
        int selfSurfaceInsetsTop = 0;
        int selfSurfaceInsetsStart = 0;
        int selfSurfaceInsetsBottom = 0;
        float floatContentPaddingTopAndroidDimenToolbarHeight = 0;
        com.github.kr328.clash.design.MetaFeatureSettingsDesign self = mSelf;
        float contentPaddingTopAndroidDimenToolbarHeight = 0;
        com.github.kr328.clash.design.ui.Surface selfSurface = null;
        com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;

        // Any of the four bits, masked by 0xf, reruns the whole chain and every padding.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.getSurface();
                }
                // Moves observation to the current surface, or drops it when the design or surface
                // is null.
                updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.getInsets();
                }


                // With a null link the insets stay 0, so the bar gets no top padding and the
                // content only the toolbar height.
                if (selfSurfaceInsets != null) {
                    // read self.surface.insets.end
                    selfSurfaceInsetsEnd = selfSurfaceInsets.getEnd();
                    // read self.surface.insets.top
                    selfSurfaceInsetsTop = selfSurfaceInsets.getTop();
                    // read self.surface.insets.start
                    selfSurfaceInsetsStart = selfSurfaceInsets.getStart();
                    // read self.surface.insets.bottom
                    selfSurfaceInsetsBottom = selfSurfaceInsets.getBottom();
                }
                // read @dimen/toolbar_height
                contentPaddingTopAndroidDimenToolbarHeight = content.getResources().getDimension(R.dimen.toolbar_height);

                // read (@dimen/toolbar_height) + (self.surface.insets.top)
                floatContentPaddingTopAndroidDimenToolbarHeight = contentPaddingTopAndroidDimenToolbarHeight + selfSurfaceInsetsTop;
        }
        if ((dirtyFlags & 0xfL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, selfSurfaceInsetsTop);
            // Example: toolbar_height resolving to 168 px with a top inset of 72 gives the content
            // 240 px on top, while the bar gets 72.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.content, floatContentPaddingTopAndroidDimenToolbarHeight);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.content, selfSurfaceInsetsBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, selfSurfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, selfSurfaceInsetsEnd);
        }
        // The listener is attached only on a full invalidation; since the callback reads mSelf
        // when clicked, a later setSelf still takes effect.
        if ((dirtyFlags & 0x8L) != 0) {

            this.clearView.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // self
        com.github.kr328.clash.design.MetaFeatureSettingsDesign self = mSelf;

        // With no design set, the click is ignored.
        if (self != null) {
            self.request(com.github.kr328.clash.design.MetaFeatureSettingsDesign.Request.ResetOverride);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): self.surface
        flag 1 (0x2L): self
        flag 2 (0x4L): self.surface.insets
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
