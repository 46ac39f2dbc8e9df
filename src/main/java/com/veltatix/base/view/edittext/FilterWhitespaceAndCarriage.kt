/*
 * Rejects the whole inserted chunk of text if any of its characters is a newline or whitespace;
 * otherwise it leaves the edit as typed.
 */
package com.veltatix.base.view.edittext

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入框空白字符、回车过滤
 */
class FilterWhitespaceAndCarriage : InputFilter {
    private val mWhitespace =
        Regex("[\\n\\s]")

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (null == source || 0 == end) {
            return null
        }
        var i = start
        while (i < end) {
            val tempChar = source.subSequence(i, i + 1).toString()
            if (mWhitespace.matches(tempChar)) {
                // Returning an empty string drops the entire inserted chunk, not just the
                // whitespace character, while null keeps the source unchanged.
                return ""
            }
            i += 1
        }
        return null
    }
}
