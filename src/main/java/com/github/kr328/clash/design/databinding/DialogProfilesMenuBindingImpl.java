/*
 * Drives a dialog menu of four LargeActionLabel entries for one profile. Each entry gets a click
 * listener carrying a source id from 1 to 4, and every click comes back to
 * _internalCallbackOnClick. That method hands the current dialog and profile to the matching
 * request method on the ProfilesDesign master. executeBindings uses the profile only to decide
 * whether the first and third entries are shown, while master and self are read at click time.
 * Setters mark bits in mDirtyFlags and request a rebind, and executeBindings takes and clears
 * those bits under the lock before working.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;

public class DialogProfilesMenuBindingImpl extends DialogProfilesMenuBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is reached by id alone; the root and the four labels fill slots 0 to 4 of the
        // 5-slot bindings array.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView1;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView2;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView3;
    @NonNull
    private final com.github.kr328.clash.design.view.LargeActionLabel mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;

    public DialogProfilesMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogProfilesMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields: none of the variables is watched for property changes, so
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 3);
        mCallback26 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 4);
        mCallback23 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        mCallback24 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        // Sets 0x8, the only bit that attaches the listeners, so they are installed on the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than adds: 0x8 alone drives listener setup and, being inside
                // the 0xa mask, the visibility pass too.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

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
     * Returns false for an id this layout does not declare, so the caller can tell the value was
     * not taken.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.master == variableId) {
            setMaster((com.github.kr328.clash.design.ProfilesDesign) variable);
        }
        else if (BR.profile == variableId) {
            setProfile((com.github.kr328.clash.service.model.Profile) variable);
        }
        else if (BR.self == variableId) {
            setSelf((android.app.Dialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, which no view property depends on, so the rebind it requests changes nothing
     * on screen; clicks pick up the new master on their own.
     */
    public void setMaster(@Nullable com.github.kr328.clash.design.ProfilesDesign Master) {
        this.mMaster = Master;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.master);
        super.requestRebind();
    }
    /**
     * Bit 0x2 makes the next executeBindings recompute both visibilities from this profile.
     */
    public void setProfile(@Nullable com.github.kr328.clash.service.model.Profile Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.profile);
        super.requestRebind();
    }
    /**
     * Bit 0x4, like the master bit, touches no view; the dialog is only passed along on clicks.
     */
    public void setSelf(@Nullable android.app.Dialog Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean booleanFlagProfileImported = false;
        boolean profileTypeIsFile = false;
        boolean importedFileProfile = false;
        com.github.kr328.clash.service.model.Profile.Type profileType = null;
        com.github.kr328.clash.service.model.Profile profile = mProfile;
        int updateVisibility = 0;
        int duplicateVisibility = 0;

        // 0xa is the profile bit or full invalidation, and a null profile counts as not imported.
        if ((dirtyFlags & 0xaL) != 0) {



                // read profile.imported
                booleanFlagProfileImported = (profile != null) ? profile.getImported() : false;
            // Setting 0x20 for an imported profile is what opens the type read below, so the type
            // is looked up only when imported is true.
            if((dirtyFlags & 0xaL) != 0) {
                if(booleanFlagProfileImported) {
                        dirtyFlags |= 0xa0L;
                }
                else {
                        dirtyFlags |= 0x50L;
                }
            }


                // read profile.imported ? View.VISIBLE : View.GONE
                duplicateVisibility = ((booleanFlagProfileImported) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x20L) != 0) {



                // read profile.type
                profileType = (profile != null) ? profile.getType() : null;


                // read profile.type == Profile.Type.File
                profileTypeIsFile = (profileType) == (com.github.kr328.clash.service.model.Profile.Type.File);
        }
        // Works out the update label's visibility: it is shown only when the profile is imported
        // and not of type File. For example, imported with type File gives GONE, imported with
        // another type gives VISIBLE, and not imported gives GONE whatever the type. The duplicate
        // label follows imported alone.
        if((dirtyFlags & 0xaL) != 0) {
            if(booleanFlagProfileImported) {
                    // read profile.imported ? profile.type == Profile.Type.File
                    importedFileProfile = profileTypeIsFile;
            }
            else {
                    // read profile.imported ? profile.type == Profile.Type.File
                    importedFileProfile = false;
            }
            if(booleanFlagProfileImported && !importedFileProfile) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }

            if(booleanFlagProfileImported) {
                    // read profile.imported ? profile.type == Profile.Type.File ? View.GONE : View.VISIBLE
                    updateVisibility = ((importedFileProfile) ? (View.GONE) : (View.VISIBLE));
            }
            else {
                    // read profile.imported ? profile.type == Profile.Type.File ? View.GONE : View.VISIBLE
                    updateVisibility = View.GONE;
            }
        }
        // Listeners are attached only on full invalidation, since the setters never set 0x8.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView1.setOnClickListener(mCallback23);
            this.mboundView2.setOnClickListener(mCallback24);
            this.mboundView3.setOnClickListener(mCallback25);
            this.mboundView4.setOnClickListener(mCallback26);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Label 1 is the update entry and label 3 the duplicate entry; labels 2 and 4 keep
            // whatever visibility the layout gives them.
            this.mboundView1.setVisibility(updateVisibility);
            this.mboundView3.setVisibility(duplicateVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The source id comes from the listener built in the constructor. Each case reads master,
        // profile and self at click time, so values set after binding still apply. A null master
        // makes the click do nothing, while a null profile or self is passed on as it is.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // master != null
                boolean masterJavaLangObjectNull = false;
                // master
                com.github.kr328.clash.design.ProfilesDesign master = mMaster;
                // profile
                com.github.kr328.clash.service.model.Profile profile = mProfile;
                // self
                android.app.Dialog self = mSelf;



                masterJavaLangObjectNull = (master) != (null);
                if (masterJavaLangObjectNull) {


                    master.requestUpdate(self,profile);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // master != null
                boolean masterJavaLangObjectNull = false;
                // master
                com.github.kr328.clash.design.ProfilesDesign master = mMaster;
                // profile
                com.github.kr328.clash.service.model.Profile profile = mProfile;
                // self
                android.app.Dialog self = mSelf;



                masterJavaLangObjectNull = (master) != (null);
                if (masterJavaLangObjectNull) {


                    master.requestEdit(self,profile);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // master != null
                boolean masterJavaLangObjectNull = false;
                // master
                com.github.kr328.clash.design.ProfilesDesign master = mMaster;
                // profile
                com.github.kr328.clash.service.model.Profile profile = mProfile;
                // self
                android.app.Dialog self = mSelf;



                masterJavaLangObjectNull = (master) != (null);
                if (masterJavaLangObjectNull) {


                    // Source 3, the third label, which is hidden unless the profile is imported.
                    master.requestDuplicate(self,profile);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // master != null
                boolean masterJavaLangObjectNull = false;
                // master
                com.github.kr328.clash.design.ProfilesDesign master = mMaster;
                // profile
                com.github.kr328.clash.service.model.Profile profile = mProfile;
                // self
                android.app.Dialog self = mSelf;



                masterJavaLangObjectNull = (master) != (null);
                if (masterJavaLangObjectNull) {


                    // Source 4, the last label, whose visibility this binding never changes.
                    master.requestDelete(self,profile);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
