package com.dranero.yyjj.ui.sub.feedback;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranero.yyjj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The problem time is chosen in the date picker and shown in the form. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void pickedTimeLandsInTheTimeField() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView time = activity.findViewById(R.id.edit_time);
        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        TextView ok = null;
        for (View v : views) {
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) wheels.add((NumberPicker) v);
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) ok = (TextView) v;
        }
        // month, day, hour, minute; the user turns the day wheel to its first day
        assertEquals(4, wheels.size());
        NumberPicker day = wheels.get(1);
        int old = day.getValue();
        day.setValue(day.getMinValue());
        shadowOf(day).getOnValueChangeListener().onValueChange(day, old, day.getMinValue());

        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(wheels.get(0).getValue() + "-" + day.getMinValue() + " "
                + wheels.get(2).getValue() + "-" + wheels.get(3).getValue(), time.getText().toString());
        assertFalse(picker.isShowing());
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
