package com.dranero.yyjj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizingTextView extends AppCompatTextView {

    /**
     * Suffix appended after the visible text whenever it does not fit.
     */
    private static final String ELLIPSIS = "点我查看详情>>>";

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text instanceof CharSequence && layout != null) {
            int lastLine = Math.min(getMaxLines(), layout.getLineCount()) - 1;
            layout.getLineEnd(lastLine);
            // Truncates when the text needs more lines than maxLines or the last allowed line is
            // already ellipsized. It then shortens to one line's inner width (layout width minus
            // horizontal padding) less the suffix width, and appends the suffix.
            if (layout.getLineCount() > getMaxLines() || layout.getEllipsisCount(lastLine) > 0) {
                text = TextUtils.concat(TextUtils.ellipsize(text, getPaint(), layout.getWidth() - getPaddingLeft() - getPaddingRight() - getPaint().measureText(ELLIPSIS), TextUtils.TruncateAt.END), ELLIPSIS);
                // Set only when shortened: setText asks for another layout and draw.
                setText(text);
            }
        }
        super.onDraw(canvas);
    }
}
