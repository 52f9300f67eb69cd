/*
 * Frame 1 of a new Throwable's stack trace is the caller of getTag.
 */
package io.elements.pay.log

object LogUtil {
    /**
     * The simple name of the calling class.
     */
    fun getTag(): String = Throwable().stackTrace[1].className.substringAfterLast('.')
}
