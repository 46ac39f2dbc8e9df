/*
 * Looks up the four views of a knowledge row once, when the holder is created: the title, the
 * text, the cover image and the lock icon. The fields are package-private, so binding code in this
 * package fills them directly without searching again.
 */
package com.dranero.yyjj.ui.knowledge.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseHolder;

public class KnowledgeHolder extends BaseHolder {

    TextView tv_content;
    TextView tv_title;
    ImageView iv_lock;
    ImageView iv_img;

    public KnowledgeHolder(View itemView) {
        super(itemView);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_title = itemView.findViewById(R.id.tv_title);
        iv_lock = itemView.findViewById(R.id.iv_lock);
        iv_img = itemView.findViewById(R.id.iv_img);
    }
}
