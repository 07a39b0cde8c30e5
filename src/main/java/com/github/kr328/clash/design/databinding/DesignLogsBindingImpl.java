/*
 * Binds a logs screen layout to a LogsDesign object. It pads views by the insets of the design's
 * surface and turns clicks on two views into requests sent on the design's channel. Each change is
 * recorded as a bit in mDirtyFlags: setters and observed property changes set bits and request a
 * rebind, and executeBindings later takes and clears the bits and applies only the affected
 * updates. The design's surface is registered as observed field 0, so inset changes come back
 * through onFieldChange. Click listeners carry an id that _internalCallbackOnClick uses to pick
 * the request, reading the current design at click time.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.view.ActionLabel;

public class DesignLogsBindingImpl extends DesignLogsBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView2;
    @NonNull
    private final ActionLabel mboundView4;
    @NonNull
    private final TextView mboundView5;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public DesignLogsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 7 slots from the root; the private constructor casts slots
        // 0 to 6 to the matching view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DesignLogsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, matching the single Surface registration at
        // index 0; slots 1, 3 and 6 become fields of the superclass.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            );
        this.activityBarLayout.setTag(null);
        this.deleteView.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (ActionLabel) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.recyclerList.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        // Sets bit 0x8 so the first executeBindings also installs the click listeners and the
        // fixed start padding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x8 is set, but executeBindings tests mask 0xf for the inset block, so
                // this one bit also refreshes all insets.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.LogsDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            // Bit 0x2 marks that self changed; requestRebind then schedules executeBindings to
            // re-read the surface and insets.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // self is the only variable handled; any other id returns false and leaves the binding
        // unchanged.
        if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.LogsDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the Surface registered in executeBindings, is observed; any other id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface Self, int fieldId) {
        // A whole-object change sets 0x1 and an insets change sets 0x4; other property ids return
        // false, so no rebind is scheduled.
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
        // Copying and clearing under the lock means a change arriving during this pass sets fresh
        // bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.LogsDesign Self = mSelf;
        int selfSurfaceInsetsTop = 0;
        int selfSurfaceInsetsEnd = 0;
        int selfSurfaceInsetsBottom = 0;
        int selfSurfaceInsetsStart = 0;
        // Any of the four bits forces re-reading the chain self.surface.insets.
        if ((dirtyFlags & 0xfL) != 0) {


            // read self.surface
            com.github.kr328.clash.design.ui.Surface selfSurface = null;
            // read self.surface.insets
            com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;
            if (Self != null) {
                // read self.surface
                selfSurface = Self.getSurface();
            }

                // Runs even when selfSurface is null, moving observation to the current surface or
                // to none, so onFieldChange always follows the surface in use.
                updateRegistration(0, selfSurface);

            if (selfSurface != null) {
                // read self.surface.insets
                selfSurfaceInsets = selfSurface.getInsets();
            }

                    // If self, its surface or its insets is null, all four paddings stay 0.
                    if (selfSurfaceInsets != null) {
                        // read self.surface.insets.top
                        selfSurfaceInsetsTop = selfSurfaceInsets.getTop();
                        // read self.surface.insets.end
                        selfSurfaceInsetsEnd = selfSurfaceInsets.getEnd();
                        // read self.surface.insets.bottom
                        selfSurfaceInsetsBottom = selfSurfaceInsets.getBottom();
                        // read self.surface.insets.start
                        selfSurfaceInsetsStart = selfSurfaceInsets.getStart();
                    }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.deleteView.setOnClickListener(mCallback2);
            this.mboundView4.setOnClickListener(mCallback3);
            // Start padding is the header component size plus two header margins; for example, 40
            // and 8 give 40 + 8 * 2 = 56 pixels.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView5, (float) (this.mboundView5.getResources().getDimension(R.dimen.item_header_component_size) + (this.mboundView5.getResources().getDimension(R.dimen.item_header_margin) * 2)));
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The top inset pads the bar, the bottom inset pads the list, and the start and end
            // insets pad the root layout.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, selfSurfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, selfSurfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.recyclerList, selfSurfaceInsetsBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, selfSurfaceInsetsStart);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mSelf is read once into a local so a concurrent setSelf cannot change it partway through
        // a branch.
        com.github.kr328.clash.design.LogsDesign self = mSelf;
        // localize variables for thread safety
        // (self != null) ? self.getRequests() : null
        kotlinx.coroutines.channels.SendChannel<com.github.kr328.clash.design.LogsDesign.Request> selfRequests = null;
        switch(sourceId) {
            case 1: {
                final  boolean isNonnull = (self != null);
                if (isNonnull) {


                    // read self.requests
                    selfRequests = self.getRequests();
                }


                // offer does not suspend, so this returns at once on the click's thread; nothing
                // is sent when no design or channel is bound.
                if (selfRequests != null) {
                    selfRequests.offer(com.github.kr328.clash.design.LogsDesign.Request.DeleteAll.INSTANCE);
                }
                break;
            }
            case 2: {
                final  boolean isNonnull = (self != null);
                if (isNonnull) {


                    // read self.requests
                    selfRequests = self.getRequests();
                }


                if (selfRequests != null) {
                    selfRequests.offer(com.github.kr328.clash.design.LogsDesign.Request.StartLogcat.INSTANCE);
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
        flag 3 (0x8L): null
    flag mapping end*/
}
