/*
 * Holds the views of the list-editor dialog layout plus a bindable Surface, and inflates that
 * layout through the data-binding library. Both static inflate overloads end in inflateInternal
 * with R.layout.dialog_preference_list. The three-argument overload passes the library's default
 * component and the four-argument one an explicit component. The protected constructor receives
 * each view already found and keeps it in a final field, so callers read the views straight off
 * the binding once inflate returns.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.ui.Surface;

/**
 * Binding for the layout dialog_preference_list, the editor of a list preference. The views are
 * found by id; the subclass pads the root by the Surface's insets.
 */
public abstract class DialogPreferenceListBinding extends ViewDataBinding {
    @NonNull
    public final Button cancelView;
    @NonNull
    public final RecyclerView mainList;
    @NonNull
    public final ImageView newView;
    @NonNull
    public final Button okView;
    @NonNull
    public final Button resetView;
    @NonNull
    public final TextView titleView;
    @Bindable
    protected Surface mSurface;

    protected DialogPreferenceListBinding(Object _bindingComponent, View _root, int _localFieldCount, Button cancelView, RecyclerView mainList, ImageView newView, Button okView, Button resetView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelView = cancelView;
        this.mainList = mainList;
        this.newView = newView;
        this.okView = okView;
        this.resetView = resetView;
        this.titleView = titleView;
    }

    public abstract void setSurface(@Nullable Surface Surface);

    @NonNull
    public static DialogPreferenceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, so most callers need only the inflater, parent
        // and attach flag.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogPreferenceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout under root, attaching only if attachToRoot is true,
        // and returns the generated binding for it.
        return ViewDataBinding.<DialogPreferenceListBinding>inflateInternal(inflater, R.layout.dialog_preference_list, root, attachToRoot, component);
    }
}
