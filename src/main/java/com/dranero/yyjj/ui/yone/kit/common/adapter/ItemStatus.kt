/*
 * Row states that FontAdapter maps to a background image and to progress bar visibility.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter

enum class ItemStatus {
    DEFAULT, SELECTED, DOWNLOADING
}
