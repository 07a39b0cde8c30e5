/*
 * Binds the proxy screen layout to a ProxyDesign: it pads the root, app bar and frame from the
 * design's surface insets, and sends taps on the URL-test floating button to requestUrlTesting.
 * setSelf, or a change on the observed Surface, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the lock, walks self.surface.insets and
 * applies the padding. The click listener is attached only on a pass that follows invalidateAll,
 * which the constructor calls. Every read and write of mDirtyFlags happens inside
 * synchronized(this), because setters and observers may run on a different thread from the binding
 * pass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

/**
 * Implementing the Listener interface lets the OnClickListener instance built in the constructor
 * call back into _internalCallbackOnClick with its source id.
 */
public class DesignProxyBindingImpl extends DesignProxyBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no binding expression go into slots 4 to 7 of the bindings
        // array; slots 0 to 3 hold the views that carry expressions, and the private constructor
        // casts by these same indices.
        sViewsWithIds.put(R.id.empty_view, 4);
        sViewsWithIds.put(R.id.groups_recycler_view, 5);
        sViewsWithIds.put(R.id.back_button, 6);
        sViewsWithIds.put(R.id.title_text, 7);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final com.google.android.material.appbar.AppBarLayout mboundView1;
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback9;

    public DesignProxyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 sizes the bindings array to cover slots 0 to 7, so it must stay above the
        // highest index put in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DesignProxyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 1 is the number of observed-object slots; slot 0 is the Surface registered in
        // executeBindings and handled in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // The tags were only needed to locate the views in mapBindings, so clearing them frees
        // each view's tag.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.appbar.AppBarLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.urlTestFloatView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        // Setting 0x8 makes the first executeBindings attach the click listener, and because 0x8
        // falls inside the 0xf mask, that pass also applies padding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: any pending bits are replaced by 0x8 alone, which
                // still triggers both the padding branch and the listener branch.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any set bit, including the all-ones starting value the field has before the
            // constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.self is accepted; any other id returns false so the caller learns the variable
        // does not belong to this layout. A value that is not a ProxyDesign makes the cast throw
        // ClassCastException.
        if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.ProxyDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.ProxyDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            // Bit 0x2 records that self was replaced; mSelf is written before the lock, and the
            // next pass re-reads it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed object, so any other localFieldId is ignored and
                // reports no change.
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // A whole-object change sets 0x1 and an insets change sets 0x4. Other properties return
        // false and cause no rebind, because no binding here reads them.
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
            // Copying and clearing the bits in one locked step means a change that arrives during
            // this pass sets fresh bits and schedules another pass, so it is not lost.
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

        // Any of the four bits triggers the reads; for example, an insets change alone gives 0x4 &
        // 0xf = 4, which is not 0.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.getSurface();
                }
                // Slot 0 now observes the current surface, so a replaced surface stops feeding
                // onChangeSelfSurface and the new one starts.
                updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.getInsets();
                }


                // When self, its surface or the insets are null, all four values stay 0, and the
                // views' padding is reset to 0.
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
        if ((dirtyFlags & 0xfL) != 0) {

            // Start and end go on the root, top on the app bar, bottom on the frame; with insets
            // top 63 and bottom 126, the app bar gets top padding 63 and the frame gets bottom
            // padding 126.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, selfSurfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, selfSurfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, selfSurfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView2, selfSurfaceInsetsBottom);
        }
        // The listener is only re-attached after invalidateAll; setSelf alone (0x2) does not need
        // it, because the callback reads mSelf when the tap happens.
        if ((dirtyFlags & 0x8L) != 0) {

            this.urlTestFloatView.setOnClickListener(mCallback9);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // self
        com.github.kr328.clash.design.ProxyDesign self = mSelf;
        // self != null
        boolean selfJavaLangObjectNull = false;



        // A tap that arrives before setSelf, or after setSelf(null), fails this check and requests
        // nothing.
        selfJavaLangObjectNull = (self) != (null);
        if (selfJavaLangObjectNull) {




            self.requestUrlTesting();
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
