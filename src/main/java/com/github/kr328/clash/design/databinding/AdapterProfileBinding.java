/*
 * Declares the binding type for a profile row. It keeps four views found in the layout and four
 * bindable variables. Callers set the variables through the abstract setters, so the logic that
 * binds them lives in the subclass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.ui.ObservableCurrentTime;
import com.github.kr328.clash.service.model.Profile;

/**
 * Binding for the layout adapter_profile, one row of the profiles list. Variables: the profile,
 * the current time (for "updated ... ago"), and the listeners for a tap on the row and on its menu.
 */
public abstract class AdapterProfileBinding extends ViewDataBinding {
  public final TextView elapsedView;

  public final RadioButton iconView;

  public final FrameLayout menuView;

  public final RelativeLayout rootView;

  // variables
  @Bindable protected View.OnClickListener mMenu;
  @Bindable protected Profile mProfile;
  @Bindable protected ObservableCurrentTime mCurrentTime;
  @Bindable protected View.OnClickListener mClicked;

  /**
   * The subclass passes the views it found in the inflated layout; the fields are final, so they
   * stay fixed for the binding's lifetime.
   */
  protected AdapterProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView elapsedView, RadioButton iconView, FrameLayout menuView, RelativeLayout rootView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.elapsedView = elapsedView;
    this.iconView = iconView;
    this.menuView = menuView;
    this.rootView = rootView;
  }
  public abstract void setMenu(@Nullable View.OnClickListener Menu);
  public abstract void setProfile(@Nullable Profile Profile);
  public abstract void setCurrentTime(@Nullable ObservableCurrentTime CurrentTime);
  public abstract void setClicked(@Nullable View.OnClickListener Clicked);
  @NonNull
  public static AdapterProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component, like every three-argument inflate in these
    // bindings.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static AdapterProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterProfileBinding>inflateInternal(inflater, R.layout.adapter_profile, root, attachToRoot, component);
  }
}
