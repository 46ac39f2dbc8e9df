/*
 * Opens a URL in an in-app WebView laid out below a TitleBarView. The second open overload may add
 * the user's token as a query parameter and passes an empty title, so the bar takes the page's
 * title once it loads. Links with http or https stay in the view, and other schemes go to whatever
 * app handles them. Back first walks the page history before it closes the screen.
 */
package com.dranero.yyjj.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.view.TitleBarView;

/**
 * Shows a web page under a title bar. The title is the given one, or the page's own when none
 * is given.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs the new-task flag, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** withToken: the page needs the signed-in user, so the token is added as ?token=. */
    public static void open(Activity activity, String url, boolean withToken) {
        if (withToken && !TextUtils.isEmpty(UserConfig.getInstance().getToken())) {
            // appendQueryParameter encodes the token and adds ? or & as needed; for example,
            // path?a=1 gains &token=value.
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("token", UserConfig.getInstance().getToken()).build().toString();
        }
        open(activity, url, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarView titleBar = new TitleBarView(this);
        titleBar.setTitle(title);
        titleBar.showBack(v -> onBackPressed());
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // Height 0 with weight 1 makes the web view fill whatever height the title bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that use localStorage or sessionStorage need DOM storage switched on as well as
        // JavaScript.
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                // Other schemes (alipays://, weixin://, ...) belong to other apps.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns true in both outcomes, so the WebView never tries to load the foreign
                // scheme, even when no app takes it.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
        // A missing or empty URL leaves the view blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity goes away; the view must not be used after
            // this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
