/*
 * Declares the binding for the profiles menu dialog layout. It holds three bindable variables, a
 * ProfilesDesign, a Profile and a Dialog, and leaves their setters to a subclass. Both inflate
 * methods go through inflateInternal with that layout; the shorter one passes the default binding
 * component.
 */
package com.github.kr328.clash.design.databinding;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.ProfilesDesign;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.service.model.Profile;

public abstract class DialogProfilesMenuBinding extends ViewDataBinding {

  // variables
  @Bindable protected ProfilesDesign mMaster;
  @Bindable protected Profile mProfile;
  @Bindable protected Dialog mSelf;

  /**
   * _localFieldCount is how many observable fields the subclass watches.
   */
  protected DialogProfilesMenuBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount
    );
  }
  public abstract void setMaster(@Nullable ProfilesDesign Master);
  public abstract void setProfile(@Nullable Profile Profile);
  public abstract void setSelf(@Nullable Dialog Self);
  @NonNull
  public static DialogProfilesMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Takes an explicit component; the cast assumes the layout inflates to this binding type.
   */
  @Deprecated
  @NonNull
  public static DialogProfilesMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogProfilesMenuBinding)ViewDataBinding.<DialogProfilesMenuBinding>inflateInternal(inflater, R.layout.dialog_profiles_menu, root, attachToRoot, component);
  }
}
