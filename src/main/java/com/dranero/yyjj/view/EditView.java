/*
 * A form field built from an inflated layout: an edit box with an optional right button and, for
 * plain text passwords, an eye icon that toggles whether the password is shown. init applies the
 * XML attributes once. Callers can then read the trimmed input, set text or hint, disable the box,
 * attach a click to the button or listen to typing.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;

/**
 * 编辑控件（带右侧按钮），可获取输入还有可选项
 */

public class EditView extends FrameLayout {

    private AppCompatEditText edit;

    private TextView btn_code;
    private ImageView iv_showPassword;

    public EditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_edit, this);
        edit = findViewById(R.id.edit);
        btn_code = findViewById(R.id.btn_code);
        iv_showPassword = findViewById(R.id.iv_showPassword);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditView);

        // 输入类型
        int inputType = typedArray.getInt(R.styleable.EditView_android_inputType, InputType.TYPE_CLASS_TEXT);
        // Only the exact plain text password type gets the eye icon. For example, numberPassword
        // (TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD) does not equal this value, so it
        // gets no icon.
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            iv_showPassword.setVisibility(VISIBLE);
            initPassword();
        }
        // The type read from XML is always applied, and it is TYPE_CLASS_TEXT when
        // android:inputType is absent.
        edit.setInputType(inputType);

        // 最大长度
        int maxLength = typedArray.getInt(R.styleable.EditView_android_maxLength, 20);
        // Any filters from the layout are replaced by a single length cap, 20 characters by
        // default.
        edit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });

        // 按钮文字
        String rightText = typedArray.getString(R.styleable.EditView_rightText);
        if (rightText != null && rightText.length() > 0) {
            btn_code.setVisibility(VISIBLE);
            btn_code.setText(rightText);
        }

        // 输入提示
        String hint = typedArray.getString(R.styleable.EditView_android_hint);
        // The hint was read before the recycle, so applying it afterwards needs no further
        // attribute access.
        typedArray.recycle();
        edit.setHint(hint);
    }

    /**
     * 输入框不可编辑
     */
    public void notEnable() {
        // Blocks input and clicks on the box only; this class has no method that turns them back
        // on.
        edit.setEnabled(false);
        edit.setClickable(false);
    }

    /**
     * 设置输入框内容
     */
    public void setText(String text) {
        edit.setText(text);
    }

    public void setHint(String hint) {
        edit.setHint(hint);
    }

    public TextView getRightView() {
        return btn_code;
    }

    /**
     * 密码处理
     */
    private void initPassword() {
        iv_showPassword.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Toggles on the current type. The first tap finds TEXT|PASSWORD and takes the
                // else branch, showing the text and setting the open eye. The next tap finds
                // VISIBLE_PASSWORD and hides the text again with the closed eye.
                if (edit.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_showPassword.setImageResource(R.mipmap.eye_close);
                } else {
                    edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_showPassword.setImageResource(R.mipmap.eye_open);
                }
                // Puts the cursor back at the end of the text after the type change.
                if (edit.getText() != null) {
                    edit.setSelection(edit.getText().length());
                }
            }
        });
    }

    /**
     * 获取输入内容
     */
    public String getEditText() {
        // Returns null for empty input; input of only spaces returns an empty string, not null.
        if (edit.getText() != null) {
            if (edit.getText().length() > 0) {
                return edit.getText().toString().trim();
            }
        }
        return null;
    }

    /**
     * 右边添加点击事件
     */
    public void setRightClick(OnSafeClickListener onSafeClickListener) {
        // Replaces any listener the button had.
        btn_code.setOnClickListener(onSafeClickListener);
    }

    /**
     * 添加输入监听器
     */
    public void addTextChangeListener(OnTextChanged onTextChanged) {
        // Every call adds one more watcher, and each gets the full text on every change, including
        // text set through setText.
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
