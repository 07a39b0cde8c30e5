/*
 * Supplies CreationExtras for a view-model lookup, calling the given producer on each request and
 * using the activity's default extras only when no producer was passed.
 */
package com.github.kr328.clash

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 为 viewModels 委托提供 CreationExtras：
 * 优先使用自定义的 extrasProducer，为空时回退到 Activity 默认值。
 */
class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
