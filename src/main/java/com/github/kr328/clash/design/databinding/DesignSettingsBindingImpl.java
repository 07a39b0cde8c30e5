/*
 * Binds the settings menu layout to a SettingsDesign. Surface insets pad the root, activity bar
 * and list, and the list's top padding is raised by the toolbar height so that it starts below the
 * bar. Four ActionLabel taps are routed to SettingsDesign.request with a different Request each.
 * setSelf and changes on the observed Surface set bits in mDirtyFlags and request a rebind, and
 * executeBindings consumes those bits under synchronized(this). The click listeners are attached
 * only on a pass after invalidateAll, which the constructor triggers.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

public class DesignSettingsBindingImpl extends DesignSettingsBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the scroll root has an id without an expression; it takes slot 7, and slots 0 to 6
        // are the views bound below.
        sViewsWithIds.put(R.id.scroll_root, 7);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final com.github.kr328.clash.design.view.ActionLabel mboundView2;
    @NonNull
    private final com.github.kr328.clash.design.view.ActionLabel mboundView3;
    @NonNull
    private final com.github.kr328.clash.design.view.ActionLabel mboundView4;
    @NonNull
    private final com.github.kr328.clash.design.view.ActionLabel mboundView5;
    // listeners
    private final android.view.View.OnClickListener mCallback38;
    private final android.view.View.OnClickListener mCallback36;
    private final android.view.View.OnClickListener mCallback37;
    private final android.view.View.OnClickListener mCallback35;

    public DesignSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 covers slots 0 to 7; the constructor casts by these indices.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DesignSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 1 is the number of observed slots (the Surface at slot 0); the activity bar
        // comes from slot 6 and the scroll root from slot 7.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[6]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[7]
            );
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.github.kr328.clash.design.view.ActionLabel) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.github.kr328.clash.design.view.ActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.github.kr328.clash.design.view.ActionLabel) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.github.kr328.clash.design.view.ActionLabel) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // listeners
        mCallback38 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 4);
        mCallback36 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        mCallback37 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 3);
        mCallback35 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        // Starting with only the invalidateAll bit makes the first pass apply padding and attach
        // all four listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces pending bits with 0x8, which the 0xf padding mask also
                // covers.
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
        // Any id other than BR.self returns false; a value of the wrong type makes the cast throw.
        if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.SettingsDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.SettingsDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            // Bit 0x2 marks a new self; mSelf is assigned before the lock, and the next pass
            // re-reads it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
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
        // A whole-surface change sets 0x1 and an insets change sets 0x4; any other property
        // returns false and causes no rebind.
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
            // Snapshotting and clearing under the lock keeps changes that arrive mid-pass for the
            // following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int selfSurfaceInsetsEnd = 0;
        int selfSurfaceInsetsTop = 0;
        int selfSurfaceInsetsStart = 0;
        int selfSurfaceInsetsBottom = 0;
        float floatMboundView1PaddingTopAndroidDimenToolbarHeight = 0;
        com.github.kr328.clash.design.Design self = mSelf;
        float mboundView1PaddingTopAndroidDimenToolbarHeight = 0;
        com.github.kr328.clash.design.ui.Surface selfSurface = null;
        com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;

        // The toolbar height is read from resources on every dirty pass, so top padding is
        // recomputed even when only self changed.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.getSurface();
                }
                // Re-points slot 0 at the current surface so its later property changes reach
                // onChangeSelfSurface.
                updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.getInsets();
                }


                // With null self, surface or insets, every inset stays 0, and the list's top
                // padding falls back to the bare toolbar height.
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
                mboundView1PaddingTopAndroidDimenToolbarHeight = mboundView1.getResources().getDimension(R.dimen.toolbar_height);

                // read (@dimen/toolbar_height) + (self.surface.insets.top)
                floatMboundView1PaddingTopAndroidDimenToolbarHeight = mboundView1PaddingTopAndroidDimenToolbarHeight + selfSurfaceInsetsTop;
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The activity bar gets only the top inset, while the list below gets toolbar height
            // plus that inset. For example, a 168.0 toolbar height and a top inset of 63 give the
            // bar 63 and the list 231.0, so the list clears the bar.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, selfSurfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, selfSurfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, selfSurfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, floatMboundView1PaddingTopAndroidDimenToolbarHeight);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView1, selfSurfaceInsetsBottom);
        }
        // Listeners are bound only after invalidateAll; they read mSelf when tapped, so replacing
        // self does not require re-binding them.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView2.setOnClickListener(mCallback35);
            this.mboundView3.setOnClickListener(mCallback36);
            this.mboundView4.setOnClickListener(mCallback37);
            this.mboundView5.setOnClickListener(mCallback38);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // self
        com.github.kr328.clash.design.SettingsDesign self = mSelf;
        // self != null
        boolean selfJavaLangObjectNull = false;



        // Source ids 1 to 4 map to StartApp, StartNetwork, StartOverride and StartMetaFeature,
        // matching mboundView2 to mboundView5. Any other id falls through and does nothing, and no
        // request is sent while self is null.
        switch(sourceId) {
            case 1: {
                // self != null
                selfJavaLangObjectNull = (self) != (null);
                if (selfJavaLangObjectNull) {




                    self.request(com.github.kr328.clash.design.SettingsDesign.Request.StartApp);
                }
                break;
            }
            case 2: {
                // self != null
                selfJavaLangObjectNull = (self) != (null);
                if (selfJavaLangObjectNull) {




                    self.request(com.github.kr328.clash.design.SettingsDesign.Request.StartNetwork);
                }
                break;
            }
            case 3: {
                // self != null
                selfJavaLangObjectNull = (self) != (null);
                if (selfJavaLangObjectNull) {




                    self.request(com.github.kr328.clash.design.SettingsDesign.Request.StartOverride);
                }
                break;
            }
            case 4: {
                // self != null
                selfJavaLangObjectNull = (self) != (null);
                if (selfJavaLangObjectNull) {




                    self.request(com.github.kr328.clash.design.SettingsDesign.Request.StartMetaFeature);
                }
                break;
            }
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
