/*
 * Declares the binding for the Meta feature settings layout: it exposes the activity bar, a clear
 * button image, a content frame and the scroll view, and holds a MetaFeatureSettingsDesign for a
 * concrete subclass to bind through setSelf. Both inflate methods end in
 * ViewDataBinding.inflateInternal with R.layout.design_settings_meta_feature and return the
 * binding cast to this type.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MetaFeatureSettingsDesign;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignSettingsMetaFeatureBinding extends ViewDataBinding {
    @NonNull
    public final ActivityBarLayout activityBarLayout;
    /**
     * An ImageView exposed as a public field, so code outside the binding can attach its own
     * handling to it.
     */
    @NonNull
    public final ImageView clearView;
    @NonNull
    public final FrameLayout content;
    @NonNull
    public final ObservableScrollView scrollRoot;
    /**
     * Written by the subclass's setSelf and read when that subclass binds its expressions.
     */
    protected MetaFeatureSettingsDesign mSelf;

    protected DesignSettingsMetaFeatureBinding(Object _bindingComponent, View _root, int _localFieldCount, ActivityBarLayout activityBarLayout, ImageView clearView, FrameLayout content, ObservableScrollView scrollRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.clearView = clearView;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSelf(@Nullable MetaFeatureSettingsDesign Self);

    @NonNull
    public static DesignSettingsMetaFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, so callers only pass the inflater, parent and
        // attach flag.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DesignSettingsMetaFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which layout this binding inflates; a layout whose binding is a
        // different class would fail the cast.
        return ViewDataBinding.<DesignSettingsMetaFeatureBinding>inflateInternal(inflater, R.layout.design_settings_meta_feature, root, attachToRoot, component);
    }
}
