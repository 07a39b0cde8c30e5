/*
 * Gives a view-model lookup the activity's own ViewModelStore, read again on each call.
 */
package com.github.kr328.clash

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 为 viewModels 委托提供 Activity 的 ViewModelStore。
 */
class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
