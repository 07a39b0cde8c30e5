/*
 * Declares a shared settings page binding for R.layout.design_settings_common: it exposes the
 * activity bar, a content frame and the scroll view, and binds a Surface directly rather than a
 * design object. A concrete subclass implements setSurface, and both inflate methods end in
 * ViewDataBinding.inflateInternal with this layout id.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignSettingsCommonBinding extends ViewDataBinding {
    @NonNull
    public final ActivityBarLayout activityBarLayout;
    @NonNull
    public final FrameLayout content;
    @NonNull
    public final ObservableScrollView scrollRoot;
    /**
     * The Surface given to setSurface; the subclass reads its insets to pad the activity bar, the
     * content frame and the root.
     */
    protected Surface mSurface;

    protected DesignSettingsCommonBinding(Object _bindingComponent, View _root, int _localFieldCount, ActivityBarLayout activityBarLayout, FrameLayout content, ObservableScrollView scrollRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }

    /**
     * Implementations also start observing the Surface, so later insets changes re-pad the views
     * without a further call.
     */
    public abstract void setSurface(@Nullable Surface Surface);

    @NonNull
    public static DesignSettingsCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, so callers only give the inflater, parent and
        // attach flag.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DesignSettingsCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Binding the type to R.layout.design_settings_common means the returned object is this
        // layout's binding.
        return ViewDataBinding.<DesignSettingsCommonBinding>inflateInternal(inflater, R.layout.design_settings_common, root, attachToRoot, component);
    }
}
