/*
 * Carries an optional value or an error; it counts as successful exactly when error is null, even
 * if value is null.
 */
package com.dranero.yyjj.utils

data class ResultWrapper<out T>(val value: T? = null, val error: Throwable? = null) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        fun <T> success(value: T): ResultWrapper<T> = ResultWrapper(value)
        fun <T> failure(error: Throwable): ResultWrapper<T> = ResultWrapper(error = error)
    }
}
