/*
 * Abstract data-binding class for the providers screen layout. It holds the layout's activity bar,
 * nested list binding and update icon as final fields, plus a ProvidersDesign variable that a
 * subclass assigns through setSelf. Both inflate overloads end in ViewDataBinding.inflateInternal
 * with R.layout.design_providers. The shorter overload supplies DataBindingUtil's default
 * component.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.ProvidersDesign;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.view.ActivityBarLayout;

public abstract class DesignProvidersBinding extends ViewDataBinding {
  public final ActivityBarLayout activityBarLayout;

  /**
   * This is a binding object, not a view. The list's views are reached through its own fields.
   */
  public final CommonRecyclerListBinding mainList;

  public final ImageView updateView;

  /**
   * Protected, so the subclass that implements setSelf can store the design here.
   */
  protected ProvidersDesign mSelf;

  protected DesignProvidersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ActivityBarLayout activityBarLayout, CommonRecyclerListBinding mainList,
      ImageView updateView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityBarLayout = activityBarLayout;
    this.mainList = mainList;
    this.updateView = updateView;
  }

  public abstract void setSelf(ProvidersDesign self);

  public static DesignProvidersBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The caller passes the binding component explicitly instead of using the process-wide default.
   */
  @Deprecated
  public static DesignProvidersBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<DesignProvidersBinding>inflateInternal(inflater, R.layout.design_providers, root, attachToRoot, bindingComponent);
  }
}
