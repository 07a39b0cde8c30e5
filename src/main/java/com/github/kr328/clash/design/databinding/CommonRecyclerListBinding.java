/*
 * Declares the binding type for a layout made of one RecyclerView, exposed as recyclerList. A
 * containing binding, such as the providers screen's, holds one of these and reaches the list
 * through that field.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.R;

/**
 * Binding for the layout common_recycler_list: a bare list that other screens include. It has no
 * variables; its one view is the RecyclerView root.
 */
public abstract class CommonRecyclerListBinding extends ViewDataBinding {
  public final RecyclerView recyclerList;

  /**
   * The subclass passes the RecyclerView it mapped from the inflated layout.
   */
  protected CommonRecyclerListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerList = recyclerList;
  }
  @NonNull
  public static CommonRecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form falls back to the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static CommonRecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates common_recycler_list into root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<CommonRecyclerListBinding>inflateInternal(inflater, R.layout.common_recycler_list, root, attachToRoot, component);
  }
}
