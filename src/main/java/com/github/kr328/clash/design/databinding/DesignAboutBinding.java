/*
 * Declares the binding type for an about view whose one variable is the version name, which the
 * subclass formats and shows. The one-argument inflate builds it detached, with no parent and
 * attachToRoot false, leaving the caller to place the root.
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

import com.github.kr328.clash.design.R;

/**
 * Binding for the layout design_about, the about dialog that shows the app's version name.
 */
public abstract class DesignAboutBinding extends ViewDataBinding {

  // variables
  @Bindable protected String mVersionName;

  protected DesignAboutBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount
    );
  }
  public abstract void setVersionName(@Nullable String VersionName);
  @Nullable
  public String getVersionName() {
    // Returns whatever setVersionName last stored, or null before any call.
    return mVersionName;
  }
  @NonNull
  public static DesignAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static DesignAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static DesignAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate form ends here, inflating design_about with the given or default component.
    return ViewDataBinding.<DesignAboutBinding>inflateInternal(inflater, R.layout.design_about, root, attachToRoot, component);
  }
}
