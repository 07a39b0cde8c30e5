/*
 * Three duration choices, Short, Long and Indefinite, with no values attached.
 */
package com.github.kr328.clash.design.ui

enum class ToastDuration {
    Short, Long, Indefinite
}
