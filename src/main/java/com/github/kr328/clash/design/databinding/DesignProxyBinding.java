/*
 * Abstract data-binding class for the proxy screen layout R.layout.design_proxy. It keeps
 * references to the back button, the empty-state text, the groups RecyclerView, the title text and
 * the URL-test floating button. It also holds a ProxyDesign variable that is set through the
 * abstract setSelf. Callers obtain an instance only through the static inflate methods, which
 * delegate to ViewDataBinding.inflateInternal. The shorter overload passes
 * DataBindingUtil.getDefaultComponent().
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.ProxyDesign;
import com.github.kr328.clash.design.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class DesignProxyBinding extends ViewDataBinding {
  public final ImageView backButton;

  public final TextView emptyView;

  public final RecyclerView groupsRecyclerView;

  public final TextView titleText;

  public final FloatingActionButton urlTestFloatView;

  protected ProxyDesign mSelf;

  /**
   * The view references arrive already resolved from the inflated hierarchy. The local field count
   * goes to ViewDataBinding, which sizes its observable-field tracking with it.
   */
  protected DesignProxyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, TextView emptyView, RecyclerView groupsRecyclerView, TextView titleText,
      FloatingActionButton urlTestFloatView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.emptyView = emptyView;
    this.groupsRecyclerView = groupsRecyclerView;
    this.titleText = titleText;
    this.urlTestFloatView = urlTestFloatView;
  }

  public abstract void setSelf(ProxyDesign self);

  /**
   * When attachToRoot is true, the inflated view is added to root. Otherwise root only provides
   * layout parameters and may be null.
   */
  public static DesignProxyBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DesignProxyBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<DesignProxyBinding>inflateInternal(inflater, R.layout.design_proxy, root, attachToRoot, bindingComponent);
  }
}
