/*
 * Builds the shop screen's view model with an AuthStorage made from the owning activity and leaves
 * its other constructor parameters at their defaults.
 */
package com.github.kr328.clash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.viewmodel.ShopViewModel

/**
 * ViewModel 工厂 — 以当前 Activity 构造 AuthStorage 并创建 ShopViewModel，
 * 其余构造参数使用默认值。
 */
class ShopViewModelFactory internal constructor(private val activity: ShopActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, and every call returns a new ShopViewModel.
        return ShopViewModel(
            authStorage = AuthStorage(activity)
        ) as T
    }
}
