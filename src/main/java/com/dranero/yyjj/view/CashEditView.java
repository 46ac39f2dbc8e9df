/*
 * A form field built from an inflated layout: an edit box with a left label and an optional right
 * button. init configures it once from XML attributes. Callers then read the trimmed input through
 * getEditText, attach a click to the right button through setRightClick, and follow typing through
 * addTextChangeListener.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;

/**
 * 编辑控件（带右侧按钮），可获取输入还有可选项
 */

public class CashEditView extends FrameLayout {

    private AppCompatEditText edit;

    private TextView btn_code;
    private TextView tv_left;

    public CashEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CashEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Both constructors run this. The child views are looked up before the attributes are applied
     * because each attribute writes to one of them.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cash_edit, this);
        edit = findViewById(R.id.edit);
        tv_left = findViewById(R.id.tv_left);
        btn_code = findViewById(R.id.btn_code);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CashEditView);

        // 输入类型
        boolean isNumber = typedArray.getBoolean(R.styleable.CashEditView_c_number, false);
        // c_number makes the field accept digits only. When it is false or absent, the layout's
        // own input type stays.
        if (isNumber) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // 最大长度
        int maxLength = typedArray.getInt(R.styleable.CashEditView_android_maxLength, 50);
        // Replaces any filters from the layout with a single length cap of 50 characters, unless
        // android:maxLength is set.
        edit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });

        // 按钮文字
        String rightText = typedArray.getString(R.styleable.CashEditView_c_rightText);
        // The button is shown only for a non-empty rightText; otherwise its visibility is whatever
        // the layout set.
        if (rightText != null && rightText.length() > 0) {
            btn_code.setVisibility(VISIBLE);
            btn_code.setText(rightText);
        }

        //左边的内容
        String leftText = typedArray.getString(R.styleable.CashEditView_c_leftText);
        if (leftText != null && leftText.length() > 0) {
            tv_left.setText(leftText);
        }

        // 输入提示
        String hint = typedArray.getString(R.styleable.CashEditView_c_hint);
        // A missing c_hint gives null, which clears any hint from the layout.
        edit.setHint(hint);
        // Recycled only after every attribute has been read, since the array may not be read after
        // recycle.
        typedArray.recycle();
    }


    public void setHint(String hint) {
        edit.setHint(hint);
    }

    public TextView getRightView() {
        return btn_code;
    }

    /**
     * 获取输入内容
     */
    public String getEditText() {
        // Returns null for an empty box. A box holding only spaces gives an empty string after
        // trim, not null.
        if (edit.getText() != null) {
            if (edit.getText().length() > 0) {
                return edit.getText().toString().trim();
            }
        }
        return null;
    }

    public AppCompatEditText getEdit() {
        return edit;
    }

    /**
     * 右边添加点击事件
     */
    public void setRightClick(OnSafeClickListener onSafeClickListener) {
        // Replaces any earlier listener on the button.
        btn_code.setOnClickListener(onSafeClickListener);
    }

    /**
     * 添加输入监听器
     */
    public void addTextChangeListener(OnTextChanged onTextChanged) {
        // Each call adds one more watcher and none is removed, so every registered callback runs.
        // Each one gets the whole current text on every change, including changes made in code
        // through getEdit.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChanged.onChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 内容改变回调
     */
    public interface OnTextChanged {
        void onChange(String str);
    }
}
