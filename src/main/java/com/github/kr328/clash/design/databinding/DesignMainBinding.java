/*
 * Holds the view references and bound variables for the design_main layout, so a main screen can
 * read and drive its widgets. The constructor receives views that have already been located and
 * keeps each one in a final field. The abstract setters are implemented by a concrete subclass,
 * and the getters read back the protected m-prefixed fields that those setters may write.
 * Instances come from the static inflate methods, which inflate R.layout.design_main through
 * ViewDataBinding.inflateInternal with either the default binding component or an explicit one.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MainDesign;
import com.github.kr328.clash.design.R;

public abstract class DesignMainBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned exactly once in the constructor, so callers can hold
   * these references for the life of the binding.
   */
  @NonNull
  public final ImageButton announcementButton;

  @NonNull
  public final ImageButton fabCustomerService;

  @NonNull
  public final LinearLayout llTrafficText;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ProgressBar pbTraffic;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvLabelTraffic;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvTrafficTotal;

  @NonNull
  public final TextView tvTrafficValue;

  @NonNull
  public final TextView tvUserEmail;

  /**
   * Until a subclass writes them, these state fields keep Java defaults: 0 for ints, false for
   * booleans and null for strings.
   */
  protected int mColorClashStarted;

  protected int mColorClashStopped;

  protected String mCurrentProxy;

  protected String mExpireDate;

  protected String mForwarded;

  protected boolean mClashRunning;

  protected boolean mHasProviders;

  protected String mMode;

  protected String mProfileName;

  @Bindable
  protected MainDesign mSelf;

  protected String mSiteName;

  protected int mTrafficPercent;

  protected String mTrafficTotal;

  protected String mTrafficUsed;

  protected String mUserEmail;

  protected String mUserName;

  /**
   * The views arrive in a fixed parameter order, and each is copied into the field of the same
   * name.
   */
  protected DesignMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton announcementButton, ImageButton fabCustomerService, LinearLayout llTrafficText,
      ImageButton menuButton, ProgressBar pbTraffic, TextView tvExpiry, TextView tvLabelTraffic,
      TextView tvPlanName, TextView tvTrafficTotal, TextView tvTrafficValue, TextView tvUserEmail) {
    // The base constructor must run first, as Java requires, and it receives the component, root
    // view and local field count unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.announcementButton = announcementButton;
    this.fabCustomerService = fabCustomerService;
    this.llTrafficText = llTrafficText;
    this.menuButton = menuButton;
    this.pbTraffic = pbTraffic;
    this.tvExpiry = tvExpiry;
    this.tvLabelTraffic = tvLabelTraffic;
    this.tvPlanName = tvPlanName;
    this.tvTrafficTotal = tvTrafficTotal;
    this.tvTrafficValue = tvTrafficValue;
    this.tvUserEmail = tvUserEmail;
  }

  /**
   * These setters are abstract, so how a value reaches the views is decided only by the subclass.
   */
  public abstract void setColorClashStarted(int colorClashStarted);

  public abstract void setColorClashStopped(int colorClashStopped);

  public abstract void setCurrentProxy(String currentProxy);

  public abstract void setExpireDate(String expireDate);

  public abstract void setForwarded(String forwarded);

  public abstract void setClashRunning(boolean clashRunning);

  public abstract void setHasProviders(boolean hasProviders);

  public abstract void setMode(String mode);

  public abstract void setProfileName(String profileName);

  public abstract void setSelf(@Nullable MainDesign self);

  public abstract void setSiteName(String siteName);

  public abstract void setTrafficPercent(int trafficPercent);

  public abstract void setTrafficTotal(String trafficTotal);

  public abstract void setTrafficUsed(String trafficUsed);

  public abstract void setUserEmail(String userEmail);

  public abstract void setUserName(String userName);

  /**
   * Gets the user name.
   * 获取用户名
   */
  public String getUserName() {
    return mUserName;
  }

  /**
   * Gets the user email.
   * 获取用户邮箱
   */
  public String getUserEmail() {
    return mUserEmail;
  }

  /**
   * Gets the traffic used.
   * 获取已使用流量
   */
  public String getTrafficUsed() {
    return mTrafficUsed;
  }

  /**
   * These getters return the stored field with no conversion; for example, getTrafficPercent
   * returns 0 and getClashRunning returns false before anything is stored.
   */
  public int getColorClashStarted() { return mColorClashStarted; }
  public int getColorClashStopped() { return mColorClashStopped; }
  public String getCurrentProxy() { return mCurrentProxy; }
  public String getExpireDate() { return mExpireDate; }
  public String getForwarded() { return mForwarded; }
  public boolean getClashRunning() { return mClashRunning; }
  public boolean getHasProviders() { return mHasProviders; }
  public String getMode() { return mMode; }
  public String getProfileName() { return mProfileName; }
  public MainDesign getSelf() { return mSelf; }
  public String getSiteName() { return mSiteName; }
  public int getTrafficPercent() { return mTrafficPercent; }
  public String getTrafficTotal() { return mTrafficTotal; }

  @NonNull
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This passes whatever component DataBindingUtil currently holds as its default, which may be
    // null, to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.design_main into root and attaches the result only when
    // attachToRoot is true, then returns the binding cast to this type.
    return ViewDataBinding.<DesignMainBinding>inflateInternal(inflater, R.layout.design_main, root, attachToRoot, component);
  }
}
