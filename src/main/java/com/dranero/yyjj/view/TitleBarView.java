/*
 * Builds a title bar in code: a FrameLayout with a left-aligned horizontal row (back arrow, logo,
 * left title) and a centred single-line title drawn over it. The constructor creates every view,
 * then walks the raw XML attributes and matches title, leftTitle and backColor by name. Each of
 * these values may be a resource reference or literal text. After inflation, showBack and showLogo
 * switch which left icon is visible, and setTitle and setLeftTitle replace the texts set from XML.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranero.yyjj.R;

/**
 * Top bar of a screen: optional back button or logo and a left title on the left, a centred
 * title. XML attributes: title, leftTitle (text or @string) and backColor (tint of the back
 * arrow).
 */
public class TitleBarView extends FrameLayout {

    /**
     * The back arrow and the logo share the start of the row. Both begin GONE, and showBack or
     * showLogo makes at most one of them visible.
     */
    private final ImageView ivBack;
    private final ImageView ivLogo;
    private final TextView tvLeftTitle;
    private final TextView tvTitle;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 dp of side padding in pixels, for example 12 × 3.0 + 0.5 = 36.5, truncated to 36 at
        // density 3.0.
        int pad = dp(12);
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);

        ivBack = new ImageView(context);
        ivBack.setImageResource(R.mipmap.back_black);
        ivBack.setContentDescription("返回");
        ivBack.setVisibility(GONE);
        left.addView(ivBack, new LinearLayout.LayoutParams(dp(24), dp(24)));

        ivLogo = new ImageView(context);
        ivLogo.setImageResource(R.mipmap.ic_launcher);
        ivLogo.setVisibility(GONE);
        left.addView(ivLogo, new LinearLayout.LayoutParams(dp(30), dp(30)));

        tvLeftTitle = new TextView(context);
        tvLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvLeftTitle.setTextColor(Color.BLACK);
        tvLeftTitle.setPadding(dp(6), 0, 0, 0);
        left.addView(tvLeftTitle);
        // The row fills the bar's height so CENTER_VERTICAL can centre its children. The centred
        // title is added after the row, so it draws on top where they overlap.
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        // A single line keeps the centred title one text line high.
        tvTitle.setSingleLine(true);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setMinimumHeight(dp(48));
        if (attrs != null) {
            // Attributes are handled in XML order. The backColor branch also recolours both texts,
            // replacing their black defaults.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("title".equals(name)) {
                    tvTitle.setText(text(attrs, i));
                } else if ("leftTitle".equals(name)) {
                    tvLeftTitle.setText(text(attrs, i));
                } else if ("backColor".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    // A non-zero resource id is resolved through the context. Otherwise the
                    // literal text, such as #FF0000, goes to Color.parseColor, which throws
                    // IllegalArgumentException on text it cannot parse.
                    int color = res != 0 ? context.getColor(res) : Color.parseColor(attrs.getAttributeValue(i));
                    // SRC_IN keeps the arrow's alpha shape and fills it with the given colour.
                    ivBack.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    tvTitle.setTextColor(color);
                    tvLeftTitle.setTextColor(color);
                }
            }
        }
    }

    /**
     * Returns the referenced string resource when the attribute points at one (non-zero id),
     * otherwise the raw attribute text.
     */
    private CharSequence text(AttributeSet attrs, int index) {
        int res = attrs.getAttributeResourceValue(index, 0);
        return res != 0 ? getContext().getText(res) : attrs.getAttributeValue(index);
    }

    private int dp(int dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel. For example,
        // 12 dp at density 2.625 is 31.5, plus 0.5 is 32.0, so 32.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the back arrow with the given action. */
    public void showBack(View.OnClickListener listener) {
        // The logo is hidden first so the two icons never show together.
        ivLogo.setVisibility(GONE);
        ivBack.setVisibility(VISIBLE);
        ivBack.setOnClickListener(listener);
    }

    /** Shows the app logo in place of the back arrow. */
    public void showLogo() {
        ivBack.setVisibility(GONE);
        ivLogo.setVisibility(VISIBLE);
    }

    public void setLeftTitle(String title) {
        tvLeftTitle.setText(title);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
