/*
 * Binds an optional Surface to a dialog layout that holds a title, a new button, a list and reset,
 * cancel and ok buttons. The surface's insets become padding on the root CoordinatorLayout.
 * setSurface and change notifications from the observed surface set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and writes
 * the four padding values. The views are found once, in the constructor, through the id-to-slot
 * table built in the static block.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

public class DialogPreferenceListBindingImpl extends DialogPreferenceListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps each view that is reached only by id to its slot in the bindings array; slot 0 is
        // the root, so mapBindings is asked for 7 slots.
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.new_view, 2);
        sViewsWithIds.put(R.id.main_list, 3);
        sViewsWithIds.put(R.id.reset_view, 4);
        sViewsWithIds.put(R.id.cancel_view, 5);
        sViewsWithIds.put(R.id.ok_view, 6);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public DialogPreferenceListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogPreferenceListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: local field 0 is the Surface, watched
        // through updateRegistration in setSurface.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // The starting dirty bits are replaced by 0x4, so the first executeBindings applies
        // padding even before any surface is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 means full invalidation, and it falls inside the 0x7 mask that
                // executeBindings tests, so no other bit needs to be kept.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.surface == variableId) {
            setSurface((com.github.kr328.clash.design.ui.Surface) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSurface(@Nullable com.github.kr328.clash.design.ui.Surface Surface) {
        // Moves the field-0 observation from any previous surface to this one, so later changes on
        // it reach onFieldChange.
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
        // A whole-object change sets 0x1 and an insets change sets 0x2; returning true tells the
        // base class a rebind is needed, while other property ids are ignored.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.ui.Surface Surface = mSurface;
        int surfaceInsetsStart = 0;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsEnd = 0;
        int surfaceInsetsTop = 0;

        // Any of the three bits forces all four insets to be re-read. With a null surface or null
        // insets each value stays 0, so padding resets to 0. For example, insets of start 16, top
        // 24, end 0 and bottom 48 give the root exactly those paddings.
        if ((dirtyFlags & 0x7L) != 0) {



                if (Surface != null) {
                    // read surface.insets
                    surfaceInsets = Surface.getInsets();
                }


                if (surfaceInsets != null) {
                    // read surface.insets.start
                    surfaceInsetsStart = surfaceInsets.getStart();
                    // read surface.insets.top
                    surfaceInsetsTop = surfaceInsets.getTop();
                    // read surface.insets.bottom
                    surfaceInsetsBottom = surfaceInsets.getBottom();
                    // read surface.insets.end
                    surfaceInsetsEnd = surfaceInsets.getEnd();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, surfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, surfaceInsetsBottom);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
