/*
 * Stand-in for the one runtime piece of the binder helper library (kaidl) that the app
 * calls: generated delegates run their suspend methods through suspendTransaction.
 * Everything runs in one process here, so the call simply runs to completion and the reply is
 * written before onTransact returns.
 */
package com.github.kr328.kaidl

import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

fun Parcel.suspendTransaction(reply: Parcel, block: suspend (Parcel) -> Unit) {
    runBlocking(Dispatchers.IO) {
        block(reply)
    }
}
