/*
 * Contract for work that may throw, may fill the given reference, and returns a Boolean.
 */
package com.dranero.yyjj.utils

import java.util.concurrent.atomic.AtomicReference

interface BackgroundTask<T> {
    @Throws(Exception::class)
    fun execute(ref: AtomicReference<T?>): Boolean

}
