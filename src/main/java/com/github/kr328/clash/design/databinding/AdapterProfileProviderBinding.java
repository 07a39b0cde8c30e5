/*
 * Declares the binding type for the adapter_profile_provider layout. It holds the provider that a
 * subclass displays and offers inflate helpers that return that layout's binding cast to this
 * type.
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
import com.github.kr328.clash.design.model.ProfileProvider;

public abstract class AdapterProfileProviderBinding extends ViewDataBinding {
  /**
   * Written by setProvider in a subclass and read when the views are bound.
   */
  protected ProfileProvider mProvider;

  protected AdapterProfileProviderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
  @NonNull
  public static AdapterProfileProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static AdapterProfileProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only when the binding built for this layout extends this class.
    return (AdapterProfileProviderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_profile_provider, root, attachToRoot, component);
  }

  public abstract void setProvider(@Nullable ProfileProvider Provider);
}
