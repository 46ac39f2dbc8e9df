/*
 * Full-screen image preview built on a PhotoViewPager fed by ImageAdapter2. The static open
 * overloads store either a single "url" extra or a "list" extra, with an optional start index or a
 * title. loadData chooses between them: a non-empty url wins, otherwise the list is shown.
 * initView must run before loadData, because loadData uses the adapter that initView creates.
 */
package com.dranero.yyjj.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.ui.sub.adapter.ImageAdapter2;
import com.dranero.yyjj.view.PhotoViewPager;

import java.util.ArrayList;

public class PreImageActivity extends PermissionActivity {
    PhotoViewPager viewPager;
    ImageAdapter2 adapter2;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, PreImageActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, PreImageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void open(Context context, String title, ArrayList<String> list) {
        Intent intent = new Intent(context, PreImageActivity.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("list", list);
        context.startActivity(intent);
    }

    public static void open(Context context, ArrayList<String> list,int index) {
        Intent intent = new Intent(context, PreImageActivity.class);
        intent.putStringArrayListExtra("list", list);
        intent.putExtra("preIndex",index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_image);
        initView();
        loadData();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        adapter2 = new ImageAdapter2(this);
        viewPager.setAdapter(adapter2);
    }

    private void loadData() {
        String url = getIntent().getStringExtra("url");
        // Example: open(ctx, list, 2) leaves url null, so this branch runs and the pager jumps to
        // index 2 without animation. When no preIndex was stored, it defaults to 0.
        if (TextUtils.isEmpty(url)) {
            ArrayList<String> lists = getIntent().getStringArrayListExtra("list");
            int preIndex = getIntent().getIntExtra("preIndex",0);
            adapter2.notify(lists);
            viewPager.setCurrentItem(preIndex,false);
        } else {
            // A single url goes through the other notify overload, and the pager stays on its
            // first item.
            adapter2.notify(url);
        }
    }
}
