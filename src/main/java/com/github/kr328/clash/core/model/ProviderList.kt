/*
 * Wraps a provider list, delegating every List operation to it.
 */
package com.github.kr328.clash.core.model

class ProviderList(list: List<Provider>) : List<Provider> by list
