/*
 * Declares an empty class with no fields or methods.
 */
package com.github.kr328.clash.data.model

public final class `ContentFeature$$ExternalSyntheticBackport0` {
}
