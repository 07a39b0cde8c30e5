/*
 * Edits the sniffer options of the session override. The override is read once and the design
 * edits that same object, so Save just sends it back. Reset sets the HTTP, TLS and QUIC ports and
 * override flags and the sniffer-wide fields to null, saves, and redraws the design from the
 * cleared object.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.MetaFeatureSettingsDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive

class MetaFeatureSettingsActivity : BaseActivity<MetaFeatureSettingsDesign>() {
    override suspend fun main() {
        val configuration = withClash { queryOverride(Clash.OverrideSlot.Session) }
        val design = MetaFeatureSettingsDesign(this, configuration)

        setContentDesign(design)

        while (isActive) {
            // Requests are handled one at a time; each save finishes before the next request is
            // read.
            when (design.requests.receive()) {
                MetaFeatureSettingsDesign.Request.ResetOverride -> {
                    configuration.sniffer.apply {
                        listOf(sniff.http, sniff.tls, sniff.quic).forEach {
                            it.ports = null
                            it.overrideDestination = null
                        }
                        parsePureIp = null
                        overrideDestination = null
                        forceDomain = null
                        skipDomain = null
                        skipSrcAddress = null
                        skipDstAddress = null
                    }
                    withClash { patchOverride(Clash.OverrideSlot.Session, configuration) }
                    design.refresh()
                }
                MetaFeatureSettingsDesign.Request.Save ->
                    withClash { patchOverride(Clash.OverrideSlot.Session, configuration) }
            }
        }
    }
}
