package com.dranero.yyjj.state;

import android.webkit.JavascriptInterface;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.utils.JumpUtils;
import com.tencent.smtt.sdk.WebView;
import com.zentazo.lib_base.YOneBaseActivity;

/**
 * Calls a web page may make into the app (exposed as "Android"): read the token, open a page of
 * the app or a link, leave the page.
 */
public class JavaScriptInterface {

    private final YOneBaseActivity activity;
    private final WebView webView;

    public JavaScriptInterface(YOneBaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getToken() {
        String token = UserConfig.getInstance().getToken();
        return token == null ? "" : token;
    }

    /** Opens an app page code or a web address (see JumpUtils). */
    @JavascriptInterface
    public void jump(String target) {
        activity.runOnUiThread(() -> JumpUtils.jump(activity, target));
    }

    /** Goes back in the page history, or closes the screen when there is none. */
    @JavascriptInterface
    public void goBack() {
        activity.runOnUiThread(() -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                activity.finish();
            }
        });
    }
}
