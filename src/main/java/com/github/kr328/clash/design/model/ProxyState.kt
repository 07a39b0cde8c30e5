package com.github.kr328.clash.design.model

/**
 * The member a proxy group now uses ("" when none). One instance per group is shared by the
 * group's header and every node row, so a change of [now] shows on the next bind.
 */
class ProxyState(var now: String)
