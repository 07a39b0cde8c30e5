/*
 * Returns the Clash manager's queryProviders result unchanged, adding no filtering or sorting.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 服务提供者查询扩展函数
 */
fun IClashManager.providers(): ProviderList {
    return queryProviders()
}
