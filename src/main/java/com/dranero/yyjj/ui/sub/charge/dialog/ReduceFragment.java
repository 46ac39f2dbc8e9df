/*
 * Wraps ChargeReduceDialog in a DialogFragment, reading the amount from the "rmb" argument, so
 * that argument bundle must be set before the dialog is created.
 */
package com.dranero.yyjj.ui.sub.charge.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ReduceFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new ChargeReduceDialog(getContext(), getArguments().getString("rmb"));
    }
}
