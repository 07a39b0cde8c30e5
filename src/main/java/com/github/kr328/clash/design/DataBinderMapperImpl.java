/*
 * Resolves data-binding classes for this module's layouts. A layout resource id is turned into a
 * small internal index, the root view's tag is checked against the expected "layout/<name>_0"
 * value, and the matching binding implementation is built. Reverse tables map tags back to layout
 * ids and binding variable ids to their names. One dependency mapper is reported so the
 * base-adapters library is resolved alongside. All tables are static and filled once in static
 * initialisers.
 */
package com.github.kr328.clash.design;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.github.kr328.clash.design.databinding.DesignMainBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAboutBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProxyBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProvidersBindingImpl;
import com.github.kr328.clash.design.databinding.CommonRecyclerListBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLogsBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterLogMessageBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBindingImpl;
import com.github.kr328.clash.design.databinding.DialogPreferenceListBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileBindingImpl;
import com.github.kr328.clash.design.databinding.DialogProfilesMenuBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileProviderBindingImpl;

/**
 * Each of the fourteen layouts registered here appears in three places: the id lookup below, a
 * switch case in getDataBinder, and InnerLayoutIdLookup. A layout added to only one of them ends
 * up with a binding that fails or a tag that is unknown.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indices start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * reads 0 as not registered.
   */
  private static final int LAYOUT_DESIGNMAIN = 1;

  private static final int LAYOUT_DESIGNABOUT = 2;

  private static final int LAYOUT_DESIGNPROXY = 3;

  private static final int LAYOUT_DESIGNPROVIDERS = 4;

  private static final int LAYOUT_COMMONRECYCLERLIST = 5;

  private static final int LAYOUT_DESIGNLOGS = 6;

  private static final int LAYOUT_ADAPTERLOGMESSAGE = 7;

  private static final int LAYOUT_DESIGNSETTINGS = 8;

  private static final int LAYOUT_DESIGNSETTINGSCOMMON = 9;

  private static final int LAYOUT_DESIGNSETTINGSMETAFEATURE = 10;

  private static final int LAYOUT_DIALOGPREFERENCELIST = 11;

  private static final int LAYOUT_ADAPTERPROFILE = 12;

  private static final int LAYOUT_DIALOGPROFILESMENU = 13;

  private static final int LAYOUT_ADAPTERPROFILEPROVIDER = 14;

  /**
   * Sized for the fourteen entries put below; the capacity is only a starting size, so more
   * entries would still fit.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Keys are R.layout resource ids and values are the internal indices above; the switch in
    // getDataBinder dispatches on those values.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_main, LAYOUT_DESIGNMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_about, LAYOUT_DESIGNABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_proxy, LAYOUT_DESIGNPROXY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_providers, LAYOUT_DESIGNPROVIDERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.common_recycler_list, LAYOUT_COMMONRECYCLERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_logs, LAYOUT_DESIGNLOGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.adapter_log_message, LAYOUT_ADAPTERLOGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_settings, LAYOUT_DESIGNSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_settings_common, LAYOUT_DESIGNSETTINGSCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.design_settings_meta_feature, LAYOUT_DESIGNSETTINGSMETAFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.dialog_preference_list, LAYOUT_DIALOGPREFERENCELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.adapter_profile, LAYOUT_ADAPTERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.dialog_profiles_menu, LAYOUT_DIALOGPROFILESMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.github.kr328.clash.design.R.layout.adapter_profile_provider, LAYOUT_ADAPTERPROFILEPROVIDER);
  }

  /**
   * Builds the binding for a single root view. It returns null for a layout not in the table and
   * throws when the view has no tag or the wrong one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an id not registered here yields 0, the if is skipped and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the root view itself, so a layout inflated without its binding tag
      // fails here before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        // A missing tag raises a plain RuntimeException, while a wrong tag below raises
        // IllegalArgumentException.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DESIGNMAIN: {
          // Each case accepts only the _0 tag of its layout; any other tag, such as
          // "layout/design_main_1", raises IllegalArgumentException naming the layout and the tag
          // received.
          if ("layout/design_main_0".equals(tag)) {
            return new DesignMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_main is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNABOUT: {
          if ("layout/design_about_0".equals(tag)) {
            return new DesignAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_about is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNPROXY: {
          if ("layout/design_proxy_0".equals(tag)) {
            return new DesignProxyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_proxy is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNPROVIDERS: {
          if ("layout/design_providers_0".equals(tag)) {
            return new DesignProvidersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_providers is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONRECYCLERLIST: {
          if ("layout/common_recycler_list_0".equals(tag)) {
            return new CommonRecyclerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_recycler_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNLOGS: {
          if ("layout/design_logs_0".equals(tag)) {
            return new DesignLogsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_logs is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERLOGMESSAGE: {
          if ("layout/adapter_log_message_0".equals(tag)) {
            return new AdapterLogMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNSETTINGS: {
          if ("layout/design_settings_0".equals(tag)) {
            return new DesignSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNSETTINGSCOMMON: {
          if ("layout/design_settings_common_0".equals(tag)) {
            return new DesignSettingsCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_settings_common is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNSETTINGSMETAFEATURE: {
          if ("layout/design_settings_meta_feature_0".equals(tag)) {
            return new DesignSettingsMetaFeatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_settings_meta_feature is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPREFERENCELIST: {
          if ("layout/dialog_preference_list_0".equals(tag)) {
            return new DialogPreferenceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_preference_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERPROFILE: {
          if ("layout/adapter_profile_0".equals(tag)) {
            return new AdapterProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROFILESMENU: {
          if ("layout/dialog_profiles_menu_0".equals(tag)) {
            return new DialogProfilesMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_profiles_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERPROFILEPROVIDER: {
          if ("layout/adapter_profile_provider_0".equals(tag)) {
            return new AdapterProfileProviderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_profile_provider is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not registered, since every registered index has a case
    // that either returns or throws.
    return null;
  }

  /**
   * Variant for a binding spread over several root views. The switch has no cases, so this returns
   * null for every layout unless the first view lacks a tag, which throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view variant; unknown layouts skip straight to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the table above: maps a tag such as "layout/design_main_0" to R.layout.design_main.
   * Null or unknown tags give 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only after the null check, so an unknown tag cannot cause a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name, for example 19 to "message". Ids without an entry,
   * such as 2, return null because SparseArray.get gives null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Reports the base-adapters library's mapper as the one dependency, so its binding classes and
   * ids are resolved as well.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new mapper instance is created on each call.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Loaded on the first call to convertBrIdToString, because a nested class is initialised only
   * when one of its static fields is first touched.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 42 matches the 42 entries: ids 0 and 1, then 3 to 42.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(42);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "app");
      sKeys.put(3, "clashRunning");
      sKeys.put(4, "clicked");
      sKeys.put(5, "colorClashStarted");
      sKeys.put(6, "colorClashStopped");
      sKeys.put(7, "configurationEditable");
      sKeys.put(8, "currentInBase");
      sKeys.put(9, "currentInBaseDir");
      sKeys.put(10, "currentProxy");
      sKeys.put(11, "currentTime");
      sKeys.put(12, "expireDate");
      sKeys.put(13, "file");
      sKeys.put(14, "forwarded");
      sKeys.put(15, "hasProviders");
      sKeys.put(16, "insets");
      sKeys.put(17, "master");
      sKeys.put(18, "menu");
      sKeys.put(19, "message");
      sKeys.put(20, "mode");
      sKeys.put(21, "more");
      sKeys.put(22, "open");
      sKeys.put(23, "processing");
      sKeys.put(24, "profile");
      sKeys.put(25, "profileName");
      sKeys.put(26, "provider");
      sKeys.put(27, "selected");
      sKeys.put(28, "self");
      sKeys.put(29, "siteName");
      sKeys.put(30, "state");
      sKeys.put(31, "streaming");
      sKeys.put(32, "surface");
      sKeys.put(33, "trafficPercent");
      sKeys.put(34, "trafficTotal");
      sKeys.put(35, "trafficUsed");
      sKeys.put(36, "update");
      sKeys.put(37, "updatedAt");
      sKeys.put(38, "updating");
      sKeys.put(39, "userEmail");
      sKeys.put(40, "userName");
      sKeys.put(41, "value");
      sKeys.put(42, "versionName");
    }
  }

  /**
   * Loaded lazily like InnerBrLookup, on the first getLayoutId call with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      // Each tag string here must match the one checked in the matching getDataBinder case.
      // Otherwise a view with that tag resolves a layout id but then fails the tag check.
      sKeys.put("layout/design_main_0", com.github.kr328.clash.design.R.layout.design_main);
      sKeys.put("layout/design_about_0", com.github.kr328.clash.design.R.layout.design_about);
      sKeys.put("layout/design_proxy_0", com.github.kr328.clash.design.R.layout.design_proxy);
      sKeys.put("layout/design_providers_0", com.github.kr328.clash.design.R.layout.design_providers);
      sKeys.put("layout/common_recycler_list_0", com.github.kr328.clash.design.R.layout.common_recycler_list);
      sKeys.put("layout/design_logs_0", com.github.kr328.clash.design.R.layout.design_logs);
      sKeys.put("layout/adapter_log_message_0", com.github.kr328.clash.design.R.layout.adapter_log_message);
      sKeys.put("layout/design_settings_0", com.github.kr328.clash.design.R.layout.design_settings);
      sKeys.put("layout/design_settings_common_0", com.github.kr328.clash.design.R.layout.design_settings_common);
      sKeys.put("layout/design_settings_meta_feature_0", com.github.kr328.clash.design.R.layout.design_settings_meta_feature);
      sKeys.put("layout/dialog_preference_list_0", com.github.kr328.clash.design.R.layout.dialog_preference_list);
      sKeys.put("layout/adapter_profile_0", com.github.kr328.clash.design.R.layout.adapter_profile);
      sKeys.put("layout/dialog_profiles_menu_0", com.github.kr328.clash.design.R.layout.dialog_profiles_menu);
      sKeys.put("layout/adapter_profile_provider_0", com.github.kr328.clash.design.R.layout.adapter_profile_provider);
    }
  }
}
