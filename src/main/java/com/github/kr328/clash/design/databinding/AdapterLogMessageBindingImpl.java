/*
 * Binds one log entry to a row of three text views: the level name, the formatted time and the
 * message text. A setter or invalidateAll raises a bit in mDirtyFlags under the object's lock and
 * asks for a rebind. executeBindings later takes those bits, reads the message once and writes all
 * three views. The message is not observed, so changes to its fields after setMessage show only
 * once it is set again or the binding is invalidated.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;

public class AdapterLogMessageBindingImpl extends AdapterLogMessageBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public AdapterLogMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects four views from the inflated layout, with no included layouts and
        // no extra view IDs, and the private constructor casts them by slot index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterLogMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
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
                // This assigns rather than ORs, because 0x2 is the invalidate-all bit and lies in
                // every mask in executeBindings, so this one bit redoes every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means a rebind was asked for and has not run yet.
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
        if (BR.message == variableId) {
            setMessage((com.github.kr328.clash.core.model.LogMessage) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(@Nullable com.github.kr328.clash.core.model.LogMessage Message) {
        this.mMessage = Message;
        synchronized(this) {
            // ORing keeps an invalidate-all bit that may already be pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.message);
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
        // The flags are taken and cleared in one locked step. A setter that runs while the views
        // are written raises a fresh bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String messageLevelName = null;
        com.github.kr328.clash.core.model.LogMessage message = mMessage;
        java.lang.String messageTimeI18nFormatViewGetContextFalseTrueJavaLangString = null;
        com.github.kr328.clash.core.model.LogMessage.Level messageLevel = null;
        java.lang.String messageMessage = null;
        java.util.Date messageTime = null;

        // Mask 0x3 is the message bit or the invalidate-all bit. A null message leaves the level
        // name and the text null, and format still runs, with a null date.
        if ((dirtyFlags & 0x3L) != 0) {



                // read message
                if (message != null) {
                    // read message.level
                    messageLevel = message.getLevel();
                    // read message.time
                    messageTime = message.getTime();
                    // read message.message
                    messageMessage = message.getMessage();
                }


                // read message.level.name()
                messageLevelName = (messageLevel != null) ? messageLevel.name() : (java.lang.String)null;
                // read com.github.kr328.clash.design.util.I18nKt.format(message.time, getRoot().getContext(), false, true)
                messageTimeI18nFormatViewGetContextFalseTrueJavaLangString = com.github.kr328.clash.design.util.I18nKt.format(messageTime, getRoot().getContext(), false, true);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, messageLevelName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, messageTimeI18nFormatViewGetContextFalseTrueJavaLangString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, messageMessage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): null
    flag mapping end*/
}
