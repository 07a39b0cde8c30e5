/*
 * Declares the binding type for a log row. The subclass keeps the row's message in mMessage
 * through setMessage and binds it. Both inflate methods build the same layout; the shorter one
 * passes the default binding component.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.design.R;

/**
 * Binding for the layout adapter_log_message, one row of the log list. The subclass sets the
 * LogMessage's texts.
 */
public abstract class AdapterLogMessageBinding extends ViewDataBinding {
    /**
     * Marked bindable, which gives this variable its BR id for setVariable and change notices.
     */
    @Bindable
    protected LogMessage mMessage;

    protected AdapterLogMessageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setMessage(@Nullable LogMessage Message);

    @NonNull
    public static AdapterLogMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static AdapterLogMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates adapter_log_message into root, attaching it only if
        // attachToRoot is true, and returns the binding typed as this class.
        return ViewDataBinding.<AdapterLogMessageBinding>inflateInternal(inflater, R.layout.adapter_log_message, root, attachToRoot, component);
    }
}
