/*
 * Context shortcuts: an inflater from LayoutInflater.from, and an Activity's content view, which
 * is null for any non-Activity context.
 */
package com.github.kr328.clash.design.util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

val Context.root: ViewGroup?
    get() = (this as? Activity)?.findViewById(android.R.id.content)
