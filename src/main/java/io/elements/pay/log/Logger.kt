/*
 * Forwards error logs, with their throwable, to Android's Log.e.
 */
package io.elements.pay.log

import android.util.Log

object Logger {
    fun e(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
