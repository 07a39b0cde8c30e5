/*
 * Observable holder of Insets: each assignment notifies data binding with BR.insets, so bound
 * layouts recompute from the new value.
 */
package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.github.kr328.clash.design.BR

class Surface : BaseObservable() {
    @get:Bindable
    var insets: Insets = Insets.EMPTY
        set(value) {
            field = value
            notifyPropertyChanged(BR.insets)
        }
}
