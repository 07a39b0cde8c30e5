/*
 * Binds the main screen layout to a MainDesign object and a set of display values. The views are
 * looked up once, the latest value of each variable is kept, and the values are written to the
 * views in batches. Each setter stores its value, sets one bit in a shared dirty mask and asks for
 * a rebind. executeBindings later takes and clears that mask under the object lock and updates
 * only the views whose bits are set, where bit 0x40000 means everything. The bound MainDesign's
 * surface is observed so inset changes reach the padding, and ten click listeners route taps back
 * through _internalCallbackOnClick into calls on MainDesign.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

/**
 * Also acts as the target of its own click listeners by implementing the callback Listener
 * interface, so each listener only has to carry a numeric source id.
 */
public class DesignMainBindingImpl extends DesignMainBinding  implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    /**
     * The layout has no included sub-layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression; mapBindings places them at slots 20 and 21,
     * after the tagged views in slots 0 to 19, which is why the bindings array has 22 slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_label_traffic, 20);
        sViewsWithIds.put(R.id.ll_traffic_text, 21);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Status card: it shows the running icon, status text, subtext and card colour, and a tap on
     * it sends ToggleStatus.
     */
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionCard mboundView12;
    /**
     * Proxy card, visible only while running; its subtext is the current proxy or a prompt to pick
     * a node.
     */
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionCard mboundView13;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionCard mboundView14;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView15;
    /**
     * Providers label, shown only when running and hasProviders are both true.
     */
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView16;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView17;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView18;
    @NonNull
    private final android.widget.TextView mboundView3;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    /**
     * Click listeners built once in the constructor, each with a fixed source id from 1 to 10; the
     * number in the field name is not the id, for example mCallback12 has id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    /**
     * mapBindings walks the root view once and fills a 22-slot array by the tags and ids in the
     * layout; the private constructor then takes views from fixed slots, so slot numbers must stay
     * in step with the layout.
     */
    public DesignMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private DesignMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, used for self.surface, which is registered
        // under local id 0 in executeBindings; the slot order of the views passed here must match
        // the superclass constructor's parameter order.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        // Tags placed on bound views for lookup are cleared once each view has been captured, so
        // later lookups do not see them.
        this.announcementButton.setTag(null);
        this.fabCustomerService.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (com.github.kr328.clash.design.view.LargeActionCard) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (com.github.kr328.clash.design.view.LargeActionCard) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (com.github.kr328.clash.design.view.LargeActionCard) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.menuButton.setTag(null);
        this.pbTraffic.setTag(null);
        this.tvExpiry.setTag(null);
        this.tvPlanName.setTag(null);
        this.tvTrafficTotal.setTag(null);
        this.tvTrafficValue.setTag(null);
        this.tvUserEmail.setTag(null);
        // Marks the root as owned by this binding so the binding can be found again from the root
        // view.
        setRootTag(root);
        // listeners
        mCallback15 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 4);
        // Source ids map to views in executeBindings: 1 announcement button, 2 menu button, 3
        // status card, 4 proxy card, 5 mode card, 6 to 9 the four labels in order, 10 the customer
        // service button.
        mCallback19 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 8);
        mCallback16 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 5);
        mCallback12 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        mCallback17 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 6);
        mCallback13 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        mCallback21 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 10);
        mCallback20 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 9);
        mCallback14 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 3);
        mCallback18 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 7);
        // Schedules the first full bind; until it runs, views keep their layout defaults.
        invalidateAll();
    }

    /**
     * Replaces any pending bits with only 0x40000, which is enough because every mask tested in
     * executeBindings includes that bit, so a full pass refreshes every view and also re-attaches
     * the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    /**
     * True whenever any dirty bit is waiting, including the full-refresh bit right after
     * construction.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a variable id to its setter and returns false for ids this layout does not use; a
     * value of the wrong type throws ClassCastException, and for the int and boolean variables a
     * null value throws NullPointerException on unboxing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.userName == variableId) {
            setUserName((java.lang.String) variable);
        }
        else if (BR.siteName == variableId) {
            setSiteName((java.lang.String) variable);
        }
        else if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.MainDesign) variable);
        }
        else if (BR.profileName == variableId) {
            setProfileName((java.lang.String) variable);
        }
        else if (BR.userEmail == variableId) {
            setUserEmail((java.lang.String) variable);
        }
        else if (BR.expireDate == variableId) {
            setExpireDate((java.lang.String) variable);
        }
        else if (BR.clashRunning == variableId) {
            setClashRunning((boolean) variable);
        }
        else if (BR.colorClashStopped == variableId) {
            setColorClashStopped((int) variable);
        }
        else if (BR.mode == variableId) {
            setMode((java.lang.String) variable);
        }
        else if (BR.colorClashStarted == variableId) {
            setColorClashStarted((int) variable);
        }
        else if (BR.trafficTotal == variableId) {
            setTrafficTotal((java.lang.String) variable);
        }
        else if (BR.forwarded == variableId) {
            setForwarded((java.lang.String) variable);
        }
        else if (BR.trafficUsed == variableId) {
            setTrafficUsed((java.lang.String) variable);
        }
        else if (BR.currentProxy == variableId) {
            setCurrentProxy((java.lang.String) variable);
        }
        else if (BR.trafficPercent == variableId) {
            setTrafficPercent((int) variable);
        }
        else if (BR.hasProviders == variableId) {
            setHasProviders((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter follows the same order: store the value, set its own dirty bit under the lock,
     * notify observers of the property, then request a rebind; several setters in a row therefore
     * merge into one executeBindings pass. Bits: userName 0x2, siteName 0x4, self 0x8, userEmail
     * 0x20, expireDate 0x40, clashRunning 0x80, colorClashStopped 0x100, mode 0x200,
     * colorClashStarted 0x400, trafficTotal 0x800, forwarded 0x1000, trafficUsed 0x2000,
     * currentProxy 0x4000, trafficPercent 0x8000, hasProviders 0x10000.
     */
    public void setUserName(@Nullable java.lang.String UserName) {
        this.mUserName = UserName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.userName);
        super.requestRebind();
    }
    public void setSiteName(@Nullable java.lang.String SiteName) {
        this.mSiteName = SiteName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.siteName);
        super.requestRebind();
    }
    /**
     * Changing self also changes which surface is observed and which object receives click
     * requests; clicks made while self is null do nothing.
     */
    public void setSelf(@Nullable com.github.kr328.clash.design.MainDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }
    public void setProfileName(@Nullable java.lang.String ProfileName) {
        this.mProfileName = ProfileName;
    }
    public void setUserEmail(@Nullable java.lang.String UserEmail) {
        this.mUserEmail = UserEmail;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.userEmail);
        super.requestRebind();
    }
    public void setExpireDate(@Nullable java.lang.String ExpireDate) {
        this.mExpireDate = ExpireDate;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.expireDate);
        super.requestRebind();
    }
    public void setClashRunning(boolean ClashRunning) {
        this.mClashRunning = ClashRunning;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.clashRunning);
        super.requestRebind();
    }
    public void setColorClashStopped(int ColorClashStopped) {
        this.mColorClashStopped = ColorClashStopped;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.colorClashStopped);
        super.requestRebind();
    }
    public void setMode(@Nullable java.lang.String Mode) {
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.mode);
        super.requestRebind();
    }
    public void setColorClashStarted(int ColorClashStarted) {
        this.mColorClashStarted = ColorClashStarted;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(BR.colorClashStarted);
        super.requestRebind();
    }
    public void setTrafficTotal(@Nullable java.lang.String TrafficTotal) {
        this.mTrafficTotal = TrafficTotal;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.trafficTotal);
        super.requestRebind();
    }
    public void setForwarded(@Nullable java.lang.String Forwarded) {
        this.mForwarded = Forwarded;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(BR.forwarded);
        super.requestRebind();
    }
    public void setTrafficUsed(@Nullable java.lang.String TrafficUsed) {
        this.mTrafficUsed = TrafficUsed;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(BR.trafficUsed);
        super.requestRebind();
    }
    public void setCurrentProxy(@Nullable java.lang.String CurrentProxy) {
        this.mCurrentProxy = CurrentProxy;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(BR.currentProxy);
        super.requestRebind();
    }
    public void setTrafficPercent(int TrafficPercent) {
        this.mTrafficPercent = TrafficPercent;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(BR.trafficPercent);
        super.requestRebind();
    }
    public void setHasProviders(boolean HasProviders) {
        this.mHasProviders = HasProviders;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.hasProviders);
        super.requestRebind();
    }

    /**
     * Only local field 0, the observed surface, is handled; returning true tells the base class a
     * rebind is needed, and any other id reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    /**
     * A change to the whole surface sets bit 0x1 and a change to its insets sets bit 0x20000; both
     * bits are part of mask 0x60009, so either one re-reads the insets and updates the padding,
     * while other surface properties are ignored.
     */
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BR.insets) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads a snapshot of the flags and values, computes display values with fallbacks, then
     * writes only the views whose mask overlaps the snapshot. Each mask is the full-refresh bit
     * 0x40000 ORed with the bits of the variables it depends on; for example 0x40580 is full
     * refresh plus colorClashStarted, colorClashStopped and clashRunning.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask together under the lock means a setter that runs during
        // this pass sets a fresh bit and triggers another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals once so a single pass works on one consistent set of values
        // even if setters run meanwhile.
        java.lang.String userName = mUserName;
        java.lang.String siteName = mSiteName;
        com.github.kr328.clash.design.MainDesign self = mSelf;
        java.lang.String userEmail = mUserEmail;
        java.lang.String expireDate = mExpireDate;
        boolean clashRunning = mClashRunning;
        int colorClashStopped = mColorClashStopped;
        java.lang.String mode = mMode;
        int colorClashStarted = mColorClashStarted;
        java.lang.String trafficTotal = mTrafficTotal;
        java.lang.String forwarded = mForwarded;
        java.lang.String trafficUsed = mTrafficUsed;
        java.lang.String currentProxy = mCurrentProxy;
        int trafficPercent = mTrafficPercent;
        boolean hasProviders = mHasProviders;
        java.lang.String clashSubtext = null;
        java.lang.String trafficPercentText = null;
        com.github.kr328.clash.design.ui.Surface selfSurface = null;
        com.github.kr328.clash.design.ui.Insets selfSurfaceInsets = null;
        int insetsStart = 0;
        int insetsEnd = 0;
        int insetsTop = 0;
        int insetsBottom = 0;
        int runningVisibility = 0;
        android.graphics.drawable.Drawable clashIcon = null;
        int clashCardColor = 0;
        int providersVisibility = 0;
        java.lang.String siteNameText = null;
        java.lang.String trafficTotalText = null;
        java.lang.String clashStatusText = null;
        java.lang.String forwardedText = null;

        // Bits above 0x40000 are set only on the local copy and record which branch a value took;
        // of these, only 0x40000000000 is tested later, when deciding whether to format the
        // forwarded text.
        if ((dirtyFlags & 0x40002L) != 0) {
            if ((dirtyFlags & 0x40002L) != 0) {
                dirtyFlags |= userName != null ? 0x80000000000L : 0x100000000000L;
            }
        }
        if ((dirtyFlags & 0x40004L) != 0) {
            if ((dirtyFlags & 0x40004L) != 0) {
                dirtyFlags |= siteName != null ? 0x200000L : 0x400000L;
            }
        }
            // 0x60009 is full refresh, insets change, self change and whole-surface change.
            if ((dirtyFlags & 0x60009L) != 0) {

                    if (self != null) {
                        // read self.surface
                        selfSurface = self.getSurface();
                    }
                    // Re-registers local field 0 on the current surface so later inset changes
                    // arrive through onFieldChange; with a null surface the observation is
                    // dropped.
                    updateRegistration(0, selfSurface);

                    if (selfSurface != null) {
                        // read self.surface.insets
                        selfSurfaceInsets = selfSurface.getInsets();
                    }

                    // With no self, surface or insets, all four padding values stay 0.
                    if (selfSurfaceInsets != null) {
                        insetsEnd = selfSurfaceInsets.getEnd();
                        insetsStart = selfSurfaceInsets.getStart();
                        insetsTop = selfSurfaceInsets.getTop();
                        insetsBottom = selfSurfaceInsets.getBottom();
                    }
            }
        if ((dirtyFlags & 0x40020L) != 0) {
            if ((dirtyFlags & 0x40020L) != 0) {
                dirtyFlags |= userEmail != null ? 0x80000L : 0x100000L;
            }
        }
        if ((dirtyFlags & 0x40040L) != 0) {
            if ((dirtyFlags & 0x40040L) != 0) {
                dirtyFlags |= expireDate != null ? 0x8000000L : 0x10000000L;
            }
        }
            // 0x51580 covers every value derived from clashRunning: visibility, icon, status text,
            // card colour, subtext and providers visibility.
            if ((dirtyFlags & 0x51580L) != 0) {

                    if ((dirtyFlags & 0x40080L) != 0) {
                        dirtyFlags |= clashRunning ? 0x404000000000L : 0x202000800000L;
                    }
                    if ((dirtyFlags & 0x50080L) != 0) {
                        dirtyFlags |= clashRunning ? 0x40000000L : 0x20000000L;
                    }
                    if ((dirtyFlags & 0x40580L) != 0) {
                        dirtyFlags |= clashRunning ? 0x10000000000L : 0x8000000000L;
                    }
                    // The running branch bit 0x40000000000 gates formatting of the forwarded text
                    // below, so the format string is built only when running.
                    if ((dirtyFlags & 0x41080L) != 0) {
                        if(clashRunning) {
                                dirtyFlags |= 0x40000000000L;
                        } else {
                                dirtyFlags |= 0x20000000000L;
                        }
                    }
                    // The proxy and mode cards are shown only while running and removed from the
                    // layout otherwise.
                    if ((dirtyFlags & 0x40080L) != 0) {
                        if(clashRunning) {
                                runningVisibility = View.VISIBLE;
                        } else {
                                runningVisibility = View.GONE;
                        }
                    }
                    // Icons and strings are resolved through the status card's own context and
                    // resources.
                    if ((dirtyFlags & 0x40080L) != 0) {
                        if(clashRunning) {
                                clashIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.ic_outline_check_circle);
                        } else {
                                clashIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.ic_outline_not_interested);
                        }
                    }
                    if ((dirtyFlags & 0x40080L) != 0) {
                        if(clashRunning) {
                                clashStatusText = mboundView12.getResources().getString(R.string.running);
                        } else {
                                clashStatusText = mboundView12.getResources().getString(R.string.stopped);
                        }
                    }
            }
        if ((dirtyFlags & 0x40800L) != 0) {
            if ((dirtyFlags & 0x40800L) != 0) {
                dirtyFlags |= trafficTotal != null ? 0x2000000L : 0x4000000L;
            }
        }
        if ((dirtyFlags & 0x42000L) != 0) {
            if ((dirtyFlags & 0x42000L) != 0) {
                dirtyFlags |= trafficUsed != null ? 0x200000000L : 0x400000000L;
            }
        }
        if ((dirtyFlags & 0x44000L) != 0) {
            if ((dirtyFlags & 0x44000L) != 0) {
                dirtyFlags |= currentProxy != null ? 0x80000000L : 0x100000000L;
            }
        }
        // For example, trafficPercent 42 gives "42%"; the value is not clamped, so 150 shows
        // "150%".
        if ((dirtyFlags & 0x48000L) != 0) {
                    // read trafficPercent + "%"
                    trafficPercentText = (trafficPercent) + ("%");
        }

        // Null email and expiry date are shown as empty text instead of null.
        if ((dirtyFlags & 0x40020L) != 0) {
                if (userEmail == null) {
                    userEmail = "";
                }
        }
        // Null siteName falls back to the fixed text "ExampleNet".
        if ((dirtyFlags & 0x40004L) != 0) {
            // read siteName != null ? siteName : "ExampleNet"
            siteNameText = (siteName != null ? siteName : "ExampleNet");
        }
        // Example: trafficTotal "50GB" gives "/ 50GB", and null gives "/ 0GB".
        if ((dirtyFlags & 0x40800L) != 0) {
                if (trafficTotal == null) {
                    trafficTotal = "0GB";
                }
                trafficTotalText = "/ " + trafficTotal;
        }
        if ((dirtyFlags & 0x40040L) != 0) {
                if (expireDate == null) {
                    expireDate = "";
                }
        }
        // A null current proxy is shown as the string resource prompting the user to pick a node.
        if ((dirtyFlags & 0x44000L) != 0) {
                if (currentProxy == null) {
                    // read tap_to_select_node
                    currentProxy = mboundView13.getResources().getString(R.string.tap_to_select_node);
                }
        }
        // A null trafficUsed, and below a null userName, show the loading string until a real
        // value arrives.
        if ((dirtyFlags & 0x42000L) != 0) {
                if (trafficUsed == null) {
                    // read loading
                    trafficUsed = tvTrafficValue.getResources().getString(R.string.loading);
                }
        }
        // Example: forwarded "1.2 GB" while running and dirty in 0x41080 fills the
        // format_traffic_forwarded resource with that value; when stopped this step is skipped and
        // forwardedText stays null.
        if ((dirtyFlags & 0x40000000000L) != 0) {
                // read @string/format_traffic_forwarded
                forwardedText = mboundView12.getResources().getString(R.string.format_traffic_forwarded, forwarded);
        }
        // The user name is written to the plan name view, not to a separate name view.
        if ((dirtyFlags & 0x40002L) != 0) {
                if (userName == null) {
                    // read loading
                    userName = tvPlanName.getResources().getString(R.string.loading);
                }
        }
        // Only the local copy is forced to false, so the stored hasProviders value is kept for the
        // next pass; for example running false and hasProviders true gives GONE, and after running
        // turns true the label becomes VISIBLE again.
        if ((dirtyFlags & 0x50080L) != 0) {
                // providers entry is only shown while clash is running
                if (!clashRunning) {
                        hasProviders = false;
                }
                if ((dirtyFlags & 0x50080L) != 0) {
                        dirtyFlags |= hasProviders ? 0x1000000000L : 0x800000000L;
                }
                if(hasProviders) {
                        providersVisibility = View.VISIBLE;
                } else {
                        providersVisibility = View.GONE;
                }
        }
        // The card colour is whichever of the two colour ints matches the running state; both
        // default to 0 until set.
        if ((dirtyFlags & 0x40580L) != 0) {
                if(clashRunning) {
                        clashCardColor = colorClashStarted;
                } else {
                        clashCardColor = colorClashStopped;
                }
        }
        // While running, the subtext is the formatted forwarded text; when stopped, it is the
        // tap-to-start prompt.
        if ((dirtyFlags & 0x41080L) != 0) {
                if (clashRunning) {
                        clashSubtext = forwardedText;
                } else {
                        // read @string/tap_to_start
                        clashSubtext = mboundView12.getResources().getString(R.string.tap_to_start);
                }
        }

        // Listeners are attached only on a full refresh, because the callback objects never change
        // after construction.
        if ((dirtyFlags & 0x40000L) != 0) {
            this.announcementButton.setOnClickListener(mCallback12);
            this.fabCustomerService.setOnClickListener(mCallback21);
            this.mboundView12.setOnClickListener(mCallback14);
            this.mboundView13.setOnClickListener(mCallback15);
            this.mboundView14.setOnClickListener(mCallback16);
            this.mboundView15.setOnClickListener(mCallback17);
            this.mboundView16.setOnClickListener(mCallback18);
            this.mboundView17.setOnClickListener(mCallback19);
            this.mboundView18.setOnClickListener(mCallback20);
            this.menuButton.setOnClickListener(mCallback13);
        }
        // Start and end insets pad the root layout, while top and bottom pad the inner
        // LinearLayout.
        if ((dirtyFlags & 0x60009L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, insetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, insetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, insetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView1, insetsBottom);
        }
        // The text and the progress bar are updated together from the same trafficPercent.
        if ((dirtyFlags & 0x48000L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, trafficPercentText);
            this.pbTraffic.setProgress(trafficPercent);
        }
        if ((dirtyFlags & 0x40580L) != 0) {
            this.mboundView12.setCardBackgroundColor(clashCardColor);
        }
        // Icon, status text and card visibility change only when clashRunning changes or on a full
        // refresh.
        if ((dirtyFlags & 0x40080L) != 0) {
            this.mboundView12.setIcon(clashIcon);
            this.mboundView12.setText(clashStatusText);
            this.mboundView13.setVisibility(runningVisibility);
            this.mboundView14.setVisibility(runningVisibility);
        }
        if ((dirtyFlags & 0x41080L) != 0) {
            this.mboundView12.setSubtext(clashSubtext);
        }
        if ((dirtyFlags & 0x44000L) != 0) {
            this.mboundView13.setSubtext(currentProxy);
        }
        // Mode is passed through unchanged, so a null mode reaches setSubtext as null.
        if ((dirtyFlags & 0x40200L) != 0) {
            this.mboundView14.setSubtext(mode);
        }
        // Depends on both clashRunning and hasProviders, so a change to either one re-evaluates
        // the providers label.
        if ((dirtyFlags & 0x50080L) != 0) {
            this.mboundView16.setVisibility(providersVisibility);
        }
        if ((dirtyFlags & 0x40004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, siteNameText);
        }
        if ((dirtyFlags & 0x40040L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvExpiry, expireDate);
        }
        if ((dirtyFlags & 0x40002L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPlanName, userName);
        }
        if ((dirtyFlags & 0x40800L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTrafficTotal, trafficTotalText);
        }
        if ((dirtyFlags & 0x42000L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTrafficValue, trafficUsed);
        }
        if ((dirtyFlags & 0x40020L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUserEmail, userEmail);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mSelf at click time, not at bind time, so a later setSelf takes effect
        // without rebinding; with no self the click is dropped.
        switch(sourceId) {
            case 1: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenAnnouncement);
                }
                break;
            }
            // Only the menu button passes the clicked view on, so the menu can be anchored to it.
            case 2: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.showMenu(callbackArg_0);
                }
                break;
            }
            case 3: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.ToggleStatus);
                }
                break;
            }
            case 4: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenProxy);
                }
                break;
            }
            case 5: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.ToggleProxyMode);
                }
                break;
            }
            case 6: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.UpdateSubscription);
                }
                break;
            }
            case 7: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenProviders);
                }
                break;
            }
            case 8: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenShop);
                }
                break;
            }
            case 9: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenProfile);
                }
                break;
            }
            case 10: {
                com.github.kr328.clash.design.MainDesign self = mSelf;
                if (self != null) {
                    self.request(com.github.kr328.clash.design.MainDesign.Request.OpenCustomerService);
                }
                break;
            }
            // Ids outside 1 to 10 are ignored; the constructor only creates listeners with ids in
            // that range.
            default: {
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
