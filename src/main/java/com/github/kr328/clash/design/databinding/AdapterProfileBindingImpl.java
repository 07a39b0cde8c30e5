/*
 * Binds one profile to a list row: a radio button for the active flag, the name, type, traffic,
 * total, expiry and elapsed-time texts, a progress bar and two click listeners. Each setter stores
 * its value, ORs a bit into mDirtyFlags under the lock and asks for a rebind. currentTime is an
 * observable registered in local slot 0, so a change to its value arrives through onFieldChange as
 * bit 0x10. executeBindings recomputes only the groups whose masks the bits hit. During the
 * profile pass it adds branch bits to its local copy, so each formatted string is built only when
 * the branch that shows it is taken.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.R;

public class AdapterProfileBindingImpl extends AdapterProfileBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.ProgressBar mboundView7;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView3;

    public AdapterProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten tagged views are collected. Four go to the base class as fields and the other six
        // are kept here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AdapterProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used by the observable currentTime.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.elapsedView.setTag(null);
        this.iconView.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.ProgressBar) bindings[7];
        this.mboundView7.setTag(null);
        this.menuView.setTag(null);
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 lies in every mask in executeBindings, so this one bit makes the first
                // pass bind every view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a setter, an observed change or invalidateAll has asked for a pass
            // that has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Four variables are accepted. Any other ID returns false, and the value is ignored.
        if (BR.menu == variableId) {
            setMenu((android.view.View.OnClickListener) variable);
        }
        else if (BR.profile == variableId) {
            setProfile((com.github.kr328.clash.service.model.Profile) variable);
        }
        else if (BR.currentTime == variableId) {
            setCurrentTime((com.github.kr328.clash.design.ui.ObservableCurrentTime) variable);
        }
        else if (BR.clicked == variableId) {
            setClicked((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMenu(@Nullable android.view.View.OnClickListener Menu) {
        this.mMenu = Menu;
        synchronized(this) {
            // Bit 0x2 only re-sets the menu listener (mask 0x22) and leaves the texts alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.menu);
        super.requestRebind();
    }
    public void setProfile(@Nullable com.github.kr328.clash.service.model.Profile Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            // Bit 0x4 drives both the profile pass (mask 0x24) and the elapsed text (mask 0x35).
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.profile);
        super.requestRebind();
    }
    public void setCurrentTime(@Nullable com.github.kr328.clash.design.ui.ObservableCurrentTime CurrentTime) {
        // Registering first moves the slot 0 listener from the previous observable to this one, so
        // changes to an earlier instance no longer reach this row.
        updateRegistration(0, CurrentTime);
        this.mCurrentTime = CurrentTime;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.currentTime);
        super.requestRebind();
    }
    public void setClicked(@Nullable android.view.View.OnClickListener Clicked) {
        this.mClicked = Clicked;
        synchronized(this) {
            // Bit 0x8 only re-sets the root click listener (mask 0x28).
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.clicked);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is currentTime, the only observable registered here.
            case 0 :
                return onChangeCurrentTime((com.github.kr328.clash.design.ui.ObservableCurrentTime) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCurrentTime(com.github.kr328.clash.design.ui.ObservableCurrentTime CurrentTime, int fieldId) {
        // A whole-object change counts like setting a new currentTime (0x1), and a value change
        // raises 0x10. Both lie only in mask 0x35, so only the elapsed text is redone. Returning
        // true asks for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.value) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Other property IDs of the observable are ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits raised while this pass runs lead to another pass. The branch bits added below
            // go only to this local copy, never to the field.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener menu = mMenu;
        com.github.kr328.clash.service.model.Profile profile = mProfile;
        com.github.kr328.clash.design.ui.ObservableCurrentTime currentTime = mCurrentTime;
        android.view.View.OnClickListener clicked = mClicked;
        long profileUpdatedAt = 0;
        long currentTimeValue = 0;
        java.lang.String elapsedIntervalString = null;
        boolean profileActive = false;
        long profileExpire = 0;
        java.lang.String profileName = null;
        long profileDownload = 0;
        boolean profilePending = false;
        long profileTotal = 0;
        boolean profileExpireEqual0 = false;
        boolean profileExpireGreater0 = false;
        boolean profileDownloadGreater1 = false;
        boolean profileDownloadLess2 = false;
        boolean profileTotalGreater1 = false;
        boolean profileTotalLess2 = false;
        int expireVisibility = 0;
        int totalVisibility = 0;
        int downloadVisibility = 0;
        java.lang.String expireDateString = null;
        java.lang.String typeString = null;
        java.lang.String typeUnsavedString = null;
        java.lang.String totalBytesString = null;
        long profileUpload = 0;
        long profileTraffic = 0;
        java.lang.String trafficBytesString = null;
        int trafficProgress = 0;
        java.lang.String typeText = null;
        java.lang.String expireText = null;
        java.lang.String totalText = null;
        int progress = 0;

        // Mask 0x35 covers a new currentTime, a value change, a new profile or invalidate-all. A
        // missing time or profile counts as 0. For example, a current time of 10000 and an
        // updatedAt of 4000 pass 6000 to elapsedIntervalString.
        if ((dirtyFlags & 0x35L) != 0) {

                // read profile != null ? profile.updatedAt : 0
                profileUpdatedAt = ((profile) != null) ? profile.getUpdatedAt() : 0;
                // read currentTime != null ? currentTime.getValue() : 0
                currentTimeValue = ((currentTime) != null) ? currentTime.getValue() : 0;

                // read com.github.kr328.clash.design.util.IntervalKt.elapsedIntervalString(currentTime.value - profile.updatedAt, getRoot().getContext())
                elapsedIntervalString = com.github.kr328.clash.design.util.IntervalKt.elapsedIntervalString(currentTimeValue - profileUpdatedAt, getRoot().getContext());
        }

        // Mask 0x24 covers a new profile or invalidate-all. With a null profile every field keeps
        // its default (false, 0 or null), so the radio button is unchecked and the expiry,
        // traffic, total and progress views are all hidden.
        if ((dirtyFlags & 0x24L) != 0) {


            if (profile != null) {
                // read profile.active
                profileActive = profile.getActive();
                // read profile.expire
                profileExpire = profile.getExpire();
                // read profile.name
                profileName = profile.getName();
                // read profile.download
                profileDownload = profile.getDownload();
                // read profile.pending
                profilePending = profile.getPending();
                // read profile.total
                profileTotal = profile.getTotal();
            }

                if((dirtyFlags & 0x24L) != 0) {
                    // One of the two pending bits is always set, and both lie in mask 0xc0000, so
                    // the type string is built on every profile pass. Only the true bit, 0x80000,
                    // also builds the unsaved form.
                    if(profilePending) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                // read (profile.expire) == (0)
                profileExpireEqual0 = (profileExpire) == (0);
                // read (profile.expire) > (0)
                profileExpireGreater0 = (profileExpire) > (0);
                // read (profile.download) > (1)
                profileDownloadGreater1 = (profileDownload) > (1);
                // read (profile.download) < (2)
                profileDownloadLess2 = (profileDownload) < (2);
                // read (profile.total) > (1)
                profileTotalGreater1 = (profileTotal) > (1);
                // read (profile.total) < (2)
                profileTotalLess2 = (profileTotal) < (2);

            // Each outcome is recorded as a bit pair in the local flags. The blocks below test the
            // true bits 0x200, 0x8000, 0x20000, 0x200000 and 0x80000 to decide which strings to
            // build.
            if((dirtyFlags & 0x24L) != 0) {
                if(profileExpireEqual0) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x24L) != 0) {
                if(profileExpireGreater0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x24L) != 0) {
                if(profileDownloadGreater1) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x24L) != 0) {
                if(profileDownloadLess2) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            // A total above 1 sets two bits. 0x20000 gates the progress, and
            // 0x200000 gates the total bytes string.
            if((dirtyFlags & 0x24L) != 0) {
                if(profileTotalGreater1) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0x24L) != 0) {
                if(profileTotalLess2) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            // read (profile.expire) == (0) ? View.GONE : View.VISIBLE
            expireVisibility = ((profileExpireEqual0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read (profile.total) < (2) ? View.GONE : View.VISIBLE
            totalVisibility = ((profileTotalLess2) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read (profile.download) < (2) ? View.GONE : View.VISIBLE
            downloadVisibility = ((profileDownloadLess2) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // This runs only when expire > 0. Otherwise expireText is an empty string.
        if ((dirtyFlags & 0x200L) != 0) {

                // read com.github.kr328.clash.design.util.I18nKt.toDateStr(profile.expire)
                expireDateString = com.github.kr328.clash.design.util.I18nKt.toDateStr(profileExpire);
        }
        // A null profile passes a null type to toString.
        if ((dirtyFlags & 0xc0000L) != 0) {

                // read com.github.kr328.clash.design.util.I18nKt.toString(profile != null ? profile.type : null, getRoot().getContext())
                typeString = com.github.kr328.clash.design.util.I18nKt.toString(((profile) != null) ? profile.getType() : null, getRoot().getContext());
        }
        // typeString is already built here, because 0x80000 also lies in mask 0xc0000.
        if ((dirtyFlags & 0x80000L) != 0) {

                // read mboundView3.getResources().getString(R.string.format_type_unsaved, type)
                typeUnsavedString = mboundView3.getResources().getString(R.string.format_type_unsaved, typeString);
        }
        // This runs only when total > 1, the same case in which totalText uses this string.
        if ((dirtyFlags & 0x200000L) != 0) {

                // read com.github.kr328.clash.design.util.I18nKt.toBytesString(profile.total)
                totalBytesString = com.github.kr328.clash.design.util.I18nKt.toBytesString(profileTotal);
        }
        // Mask 0x28000 means download > 1 or total > 1, the only cases that use the sum. For
        // example, a download of 300 and an upload of 200 give 500.
        if ((dirtyFlags & 0x28000L) != 0) {

                // read profile != null ? profile.upload : 0
                profileUpload = ((profile) != null) ? profile.getUpload() : 0;
                // read profile.download + profile.upload
                profileTraffic = profileDownload + profileUpload;

            if ((dirtyFlags & 0x8000L) != 0) {

                    // read com.github.kr328.clash.design.util.I18nKt.toBytesString(profile.download + profile.upload) + ("/")
                    trafficBytesString = com.github.kr328.clash.design.util.I18nKt.toBytesString(profileTraffic) + ("/");
            }
            // This is gated by total > 1, so the divisor is at least 2 and never zero.
            if ((dirtyFlags & 0x20000L) != 0) {

                    // read com.github.kr328.clash.design.util.I18nKt.toProgress((profile.download + profile.upload) * (1000L) / (profile.total))
                    // Example: total 5000 and traffic 2500 pass 2500 * 1000 / 5000 = 500 to toProgress.
                    trafficProgress = com.github.kr328.clash.design.util.I18nKt.toProgress(profileTraffic * (1000L) / (profileTotal));
            }
        }

        // Each text takes its built string only when its condition held, and otherwise an empty
        // string (or 0 for progress). So strings left null by skipped blocks are never shown.
        if ((dirtyFlags & 0x24L) != 0) {

                // read profile.pending ? format_type_unsaved : type
                typeText = ((profilePending) ? (typeUnsavedString) : (typeString));
                // read (profile.expire) > (0) ? toDateStr(profile.expire) : ""
                expireText = ((profileExpireGreater0) ? (expireDateString) : (""));
                // read (profile.download) > (1) ? toBytesString(profile.download + profile.upload) + "/" : ""
                trafficBytesString = ((profileDownloadGreater1) ? (trafficBytesString) : (""));
                // read (profile.total) > (1) ? toBytesString(profile.total) : ""
                totalText = ((profileTotalGreater1) ? (totalBytesString) : (""));
                // read (profile.total) > (1) ? toProgress(...) : 0
                progress = ((profileTotalGreater1) ? (trafficProgress) : (0));
        }
        else {
                // The local string is applied only inside the profile pass, so here its value is
                // simply dropped.
                trafficBytesString = null;
        }
        if ((dirtyFlags & 0x35L) != 0) {

            // Only the elapsed text reacts to clock ticks, so a changing currentTime does not
            // reformat the other texts.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.elapsedView, elapsedIntervalString);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.iconView, profileActive);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, profileName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, typeText);
            // The traffic and total texts both take downloadVisibility. With a download of 0 or 1
            // and a total above 1, the total text stays hidden while the progress bar, which
            // follows totalVisibility, shows.
            this.mboundView4.setVisibility(downloadVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, trafficBytesString);
            this.mboundView5.setVisibility(downloadVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, totalText);
            this.mboundView6.setVisibility(expireVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, expireText);
            this.mboundView7.setVisibility(totalVisibility);
            this.mboundView7.setProgress(progress);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            // Mask 0x22 covers a new menu listener or invalidate-all. A null listener removes the
            // click handler.
            this.menuView.setOnClickListener(menu);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // Mask 0x28 covers a new click listener or invalidate-all.
            this.rootView.setOnClickListener(clicked);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): currentTime
        flag 1 (0x2L): menu
        flag 2 (0x4L): profile
        flag 3 (0x8L): clicked
        flag 4 (0x10L): currentTime.value
        flag 5 (0x20L): null
        flag 6 (0x40L): (profile.expire) == (0) false
        flag 7 (0x80L): (profile.expire) == (0) true
        flag 8 (0x100L): (profile.expire) > (0) false
        flag 9 (0x200L): (profile.expire) > (0) true
        flag 10 (0x400L): (profile.total) < (2) false
        flag 11 (0x800L): (profile.total) < (2) true
        flag 12 (0x1000L): (profile.download) < (2) false
        flag 13 (0x2000L): (profile.download) < (2) true
        flag 14 (0x4000L): (profile.download) > (1) false
        flag 15 (0x8000L): (profile.download) > (1) true
        flag 16 (0x10000L): (profile.total) > (1) false
        flag 17 (0x20000L): (profile.total) > (1) true
        flag 18 (0x40000L): profile.pending false
        flag 19 (0x80000L): profile.pending true
        flag 20 (0x100000L): (profile.total) > (1) false
        flag 21 (0x200000L): (profile.total) > (1) true
    flag mapping end*/
}
