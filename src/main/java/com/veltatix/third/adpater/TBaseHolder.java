/*
 * The plain holder type that TBaseSelectAdapter creates for every row.
 */
package com.veltatix.third.adpater;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Holder of {@link TBaseSelectAdapter}.
 */
public class TBaseHolder extends BaseViewHolder {

    public TBaseHolder(@NonNull View itemView) {
        super(itemView);
    }
}
