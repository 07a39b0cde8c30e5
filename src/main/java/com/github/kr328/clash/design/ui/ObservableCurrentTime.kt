package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.github.kr328.clash.design.BR

/** The current time in ms; [update] makes bound views (e.g. "updated 5 min ago") recompute. */
class ObservableCurrentTime : BaseObservable() {
    @get:Bindable
    var value: Long = System.currentTimeMillis()
        private set

    fun update() {
        value = System.currentTimeMillis()
        notifyPropertyChanged(BR.value)
    }
}
