/*
 * Keeps references to a row's title TextView and thumbnail ImageView, each looked up once by id in
 * the constructor so binding code can reuse them.
 */
package com.dranero.yyjj.ui.sub.study;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseHolder;

public class StudyHolder extends BaseHolder {

    TextView tv_title;
    ImageView iv_thumb;

    public StudyHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        iv_thumb = itemView.findViewById(R.id.iv_thumb);
    }
}
