/*
 * Shows one notice passed in by the list under the extra "NotifyVo": the title and content
 * rendered from HTML with data-URI images, then either the notice's comma-separated image URLs or
 * one video cover in a recycler. After that it reports the notice as viewed, and a successful
 * reply makes NotifyHelper fetch the notices again. Without the extra the screen stays blank and
 * nothing is reported.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyDetailActivity extends BaseActivity {


    TitleBarView titleBarView;
    TextView tv_content, m_title;
    RecyclerView recycler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        initView();
        loadData();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        tv_content = findViewById(R.id.tv_content);
        m_title = findViewById(R.id.m_title);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
    }


    private void loadData() {
        // Null when the activity was started without the extra, which skips all filling and the
        // report.
        NotifyVo notify = (NotifyVo) getIntent().getSerializableExtra("NotifyVo");
        if (notify != null) {

            Spanned html = HtmlCompat.fromHtml(notify.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY, new Base64ImageGetter(), null);
            tv_content.setText(html);
            // Makes links in the content tappable; the title gets no movement method, so its links
            // are not.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

            Spanned titleHtml = HtmlCompat.fromHtml(notify.getTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY, new Base64ImageGetter(), null);
            m_title.setText(titleHtml);

            // Image URLs win: the video is used only when imageUrl is empty. Example:
            // "a.jpg,b.jpg," splits into two items, because split drops trailing empty strings.
            if (!TextUtils.isEmpty(notify.getImageUrl())) {
                String[] urls = notify.getImageUrl().split(",");
                List urlList = Arrays.asList(urls);
                // Copied into an ArrayList because the adapter's constructor takes that type.
                ArrayList<String> images = new ArrayList<>(urlList);
                NotifyDetailAdapter adapter = new NotifyDetailAdapter(this, images, null);
                recycler.setAdapter(adapter);
            } else if (!TextUtils.isEmpty(notify.getVideoUrl())) {
                // A one-item list holding the cover; with a video URL the adapter shows the play
                // icon and opens the video on tap.
                ArrayList<String> images = new ArrayList<>();
                images.add(notify.getCoverUrl());
                NotifyDetailAdapter adapter = new NotifyDetailAdapter(this, images, notify.getVideoUrl());
                recycler.setAdapter(adapter);

            }
            // Reported whether or not the notice has any images or a video.
            report(notify.getId());
        }
    }

    /**
     * The regex has two alternatives: a rel attribute inside an opening a tag, with the text
     * before it in group 1, or a target attribute anywhere. Replacing with $1 keeps that text for
     * a rel match and adds nothing for a target match, since group 1 did not take part. Example:
     * <a href="x" rel="y"> becomes <a href="x" >.
     */
    private String removeRelAndTargetAttributes(String html) {
        // 创建一个正则表达式模式来匹配 rel 和 target 属性
        Pattern pattern = Pattern.compile("(<a\\s+[^>]*)(rel\\s*=\\s*\"[^\"]*\"\\s*)|(target\\s*=\\s*\"[^\"]*\"\\s*)");
        Matcher matcher = pattern.matcher(html);
        // 替换匹配到的部分，只保留其他属性
        return matcher.replaceAll("$1");
    }

    /** Tells the server this notice was read, then reloads the list and its unread count. */
    private void report(int id) {
        // The id goes in the query string with no body; the reply is ignored except as a signal to
        // fetch the notices again.
        RetrofitRequest.sendPostRequest("/app/notice/view?id=" + id, null, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                NotifyHelper.getHelper().getNotify();
            }
        });
    }

}
