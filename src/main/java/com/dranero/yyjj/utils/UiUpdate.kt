/*
 * Callback that receives a task's outcome as a ResultWrapper.
 */
package com.dranero.yyjj.utils

interface UiUpdate<T> {
    fun update(result: ResultWrapper<T>)
}
