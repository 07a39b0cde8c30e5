/*
 * Declares the settings screen binding: it exposes the activity bar and scroll view from
 * R.layout.design_settings as public fields and holds the SettingsDesign that a concrete subclass
 * binds through setSelf. Both inflate methods end in ViewDataBinding.inflateInternal, which
 * inflates that layout and returns its binding cast to this type.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignSettingsBinding extends ViewDataBinding {
    @NonNull
    public final ActivityBarLayout activityBarLayout;
    @NonNull
    public final ObservableScrollView scrollRoot;
    /**
     * setSelf in the subclass writes this field; executeBindings and the click callbacks read it,
     * and while it is null taps do nothing.
     */
    protected SettingsDesign mSelf;

    protected DesignSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ActivityBarLayout activityBarLayout, ObservableScrollView scrollRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSelf(@Nullable SettingsDesign Self);

    @NonNull
    public static DesignSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This overload passes DataBindingUtil's default component, so callers only supply the
        // inflater, parent and attach flag.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DesignSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id ties this binding to R.layout.design_settings; inflating a different
        // layout through this type would fail the cast.
        return ViewDataBinding.<DesignSettingsBinding>inflateInternal(inflater, R.layout.design_settings, root, attachToRoot, component);
    }
}
