/*
 * Builds a horizontal row in code: an icon hidden until one is given, a title that fills the free
 * width, a grey right-side text and a fixed arrow glyph. The constructor reads its three custom
 * attributes straight from the AttributeSet by local name rather than through a styleable.
 * setTitle is the only way to change the text after construction.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the "mine" page: icon, title, optional right text and an arrow. XML attributes:
 * mineItem_icon, mineItem_title, mineItem_right_text.
 */
public class MineItemView extends LinearLayout {

    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvRight;

    public MineItemView(Context context) {
        this(context, null);
    }

    public MineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 50dp minimum height and 16dp side padding, converted with the local dp helper.
        setMinimumHeight(dp(50));
        setPadding(dp(16), 0, dp(16), 0);
        setClickable(true);

        ivIcon = new ImageView(context);
        ivIcon.setVisibility(GONE);
        LayoutParams iconLp = new LayoutParams(dp(22), dp(22));
        iconLp.setMarginEnd(dp(10));
        addView(ivIcon, iconLp);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 lets the title take all the space left by the icon, the right text
        // and the arrow, pushing those to the end.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tvRight = new TextView(context);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvRight.setTextColor(Color.parseColor("#999999"));
        addView(tvRight);

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrow.setTextColor(Color.parseColor("#999999"));
        arrow.setPadding(dp(8), 0, 0, 0);
        addView(arrow);

        if (attrs != null) {
            // Attributes are matched by name alone. A resource reference such as a string resource
            // is resolved with getText, and a literal value is used as written.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int res = attrs.getAttributeResourceValue(i, 0);
                if ("mineItem_title".equals(name)) {
                    tvTitle.setText(res != 0 ? context.getText(res) : attrs.getAttributeValue(i));
                } else if ("mineItem_right_text".equals(name)) {
                    tvRight.setText(res != 0 ? context.getText(res) : attrs.getAttributeValue(i));
                } else if ("mineItem_icon".equals(name) && res != 0) {
                    ivIcon.setImageResource(res);
                    ivIcon.setVisibility(VISIBLE);
                }
            }
        }
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: at density 2.625, 22dp gives 57.75 + 0.5 = 58.25, cast to
        // 58.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
