/*
 * Declares the binding type for the logs screen. It exposes the bar, the delete view and the log
 * list as final fields, and keeps the LogsDesign handed to setSelf in mSelf for the subclass to
 * bind.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.LogsDesign;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.view.ActivityBarLayout;

/**
 * Holds the bound views of design_logs and the LogsDesign bound as self. setSelf and the binding
 * logic live in the subclass.
 */
public abstract class DesignLogsBinding extends ViewDataBinding {
    @NonNull
    public final ActivityBarLayout activityBarLayout;
    @NonNull
    public final ImageView deleteView;
    @NonNull
    public final RecyclerView recyclerList;
    @Bindable
    protected LogsDesign mSelf;

    /**
     * The subclass hands over the views it mapped from design_logs; they stay fixed for the
     * binding's lifetime.
     */
    protected DesignLogsBinding(Object _bindingComponent, View _root, int _localFieldCount, ActivityBarLayout activityBarLayout, ImageView deleteView, RecyclerView recyclerList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.deleteView = deleteView;
        this.recyclerList = recyclerList;
    }

    public abstract void setSelf(@Nullable LogsDesign Self);

    @NonNull
    public static DesignLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DesignLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The three-argument inflate lands here with the default component; this inflates
        // design_logs into root, attaching it only when attachToRoot is true.
        return ViewDataBinding.<DesignLogsBinding>inflateInternal(inflater, R.layout.design_logs, root, attachToRoot, component);
    }
}
