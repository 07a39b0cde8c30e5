/*
 * Reads total traffic from the manager and hands it to the main design; updateTraffic only swaps
 * the receiver.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 流量统计获取扩展函数
 *
 * 将查询到的流量数据设置到 design 对象
 */
suspend fun IClashManager.fetchTraffic(design: MainDesign) {
    val total = queryTrafficTotal()

    design.setForwarded(total)
}

suspend fun MainDesign.updateTraffic(manager: IClashManager) {
    manager.fetchTraffic(this)
}
