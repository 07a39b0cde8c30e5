/*
 * Binds the providers screen to its ProvidersDesign. The surface's insets pad the root, the bar
 * and the included list, and a click on the update view calls self.requestUpdateAll(). The
 * included common_recycler_list binding, mainList, is driven from here: invalidation, pending
 * checks, the lifecycle owner and each binding pass are passed on to it. Dirty bits 0x1 to 0x8
 * record what changed. setSelf and surface notices set them and schedule a pass, and
 * executeBindings reads and clears them under the lock before applying them.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

public class DesignProvidersBindingImpl extends DesignProvidersBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root (slot 0) includes common_recycler_list, whose binding lands in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"common_recycler_list"},
            new int[] {3},
            new int[] {R.layout.common_recycler_list});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public DesignProvidersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are mapped: the root at 0, the bar at 1, the update view at 2 and the
        // included list binding at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DesignProvidersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: slot 0 is self.surface.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[1]
            , (com.github.kr328.clash.design.databinding.CommonRecyclerListBinding) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        this.activityBarLayout.setTag(null);
        // Registering mainList as contained routes its rebind requests through this binding.
        setContainedBinding(this.mainList);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags are cleared once mapBindings has used them to find the views.
        this.updateView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone makes the next pass redo the paddings and set the click listener; the
                // included list is invalidated too, so both bind together.
                mDirtyFlags = 0x8L;
        }
        mainList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A change waiting in the included list also counts as pending here.
        if (mainList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.self is accepted; the cast throws if the object is not a ProvidersDesign.
        if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.ProvidersDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.ProvidersDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included list sees the same lifecycle owner.
        mainList.setLifecycleOwner(lifecycleOwner);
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
        // A change to the whole surface sets 0x1 and a change to its insets sets 0x4; any other
        // field of the surface returns false and causes no rebind.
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
            mDirtyFlags = 0;
        }
        int selfSurfaceInsetsEnd = 0;
        int selfSurfaceInsetsBottom = 0;
        int selfSurfaceInsetsStart = 0;
        int selfSurfaceInsetsTop = 0;
        com.github.kr328.clash.design.Design self = mSelf;
        com.github.kr328.clash.design.ui.Surface selfSurface = null;
        com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;

        // Mask 0xf covers every bit, so any change reads the whole chain self.surface.insets
        // again.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.getSurface();
                }
                // Observation moves to the current surface; with a null design or surface the old
                // one is dropped, so a replaced surface stops causing rebinds.
                updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.getInsets();
                }


                // If any link of the chain is null, the four insets stay 0 and the paddings below
                // are reset to 0.
                if (selfSurfaceInsets != null) {
                    // read self.surface.insets.end
                    selfSurfaceInsetsEnd = selfSurfaceInsets.getEnd();
                    // read self.surface.insets.bottom
                    selfSurfaceInsetsBottom = selfSurfaceInsets.getBottom();
                    // read self.surface.insets.start
                    selfSurfaceInsetsStart = selfSurfaceInsets.getStart();
                    // read self.surface.insets.top
                    selfSurfaceInsetsTop = selfSurfaceInsets.getTop();
                }
        }
        // Example: insets start 0, top 24, end 0 and bottom 48 give the root no side padding, the
        // bar 24 on top and the list root 48 at the bottom.
        if ((dirtyFlags & 0xfL) != 0) {

            // Start and end on the root, top on the bar and bottom on the list.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, selfSurfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, selfSurfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, selfSurfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mainList.getRoot(), selfSurfaceInsetsBottom);
        }
        // The listener is set only on a full invalidation; the callback reads mSelf at click time,
        // so a later setSelf needs no new listener.
        if ((dirtyFlags & 0x8L) != 0) {

            this.updateView.setOnClickListener(mCallback1);
        }
        // Runs the included list's own pending pass after this one.
        executeBindingsOn(mainList);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // self
        com.github.kr328.clash.design.ProvidersDesign self = mSelf;
        // self != null
        boolean selfJavaLangObjectNull = false;



        // There is a single callback, so sourceId is not checked; a click before setSelf, or after
        // setSelf(null), does nothing.
        selfJavaLangObjectNull = (self) != (null);
        if (selfJavaLangObjectNull) {




            self.requestUpdateAll();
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
