/*
 * Shows one profile provider as a row: its icon as the background of a plain view, and its name
 * and summary in two text views. setProvider stores the provider, raises bit 0x1 under the lock
 * and asks for a rebind, and invalidateAll raises 0x2. executeBindings takes both bits and, when
 * either is set, reads the three provider fields once and writes them out. The provider is not
 * observed, so later changes to its fields appear only after it is set again or the binding is
 * invalidated.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;

public class AdapterProfileProviderBindingImpl extends AdapterProfileProviderBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public AdapterProfileProviderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four tagged views are collected, with no includes or extra IDs, and the private
        // constructor casts them by slot index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterProfileProviderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields: nothing in this row is watched for change.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 lies in mask 0x3, so this one bit redoes all three views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a rebind was asked for and has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other ID returns false, and the value is ignored.
        if (BR.provider == variableId) {
            setProvider((com.github.kr328.clash.design.model.ProfileProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProvider(@Nullable com.github.kr328.clash.design.model.ProfileProvider Provider) {
        this.mProvider = Provider;
        synchronized(this) {
            // ORing keeps an invalidate-all bit that may already be pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.provider);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter called during this
            // pass raises a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable providerIcon = null;
        java.lang.String providerSummary = null;
        com.github.kr328.clash.design.model.ProfileProvider provider = mProvider;
        java.lang.String providerName = null;

        // A null provider leaves the icon, name and summary null, and those nulls are what the
        // views receive.
        if ((dirtyFlags & 0x3L) != 0) {


            if (provider != null) {
                // read provider.name
                providerName = provider.getName();
                // read provider.icon
                providerIcon = provider.getIcon();
                // read provider.summary
                providerSummary = provider.getSummary();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon drawable becomes the view's background, not an image source, so it
            // stretches to the view's size.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, providerIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, providerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, providerSummary);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): provider
        flag 1 (0x2L): null
    flag mapping end*/
}
