/*
 * Hosts a web view that loads the ad page URL from the system config with the user's token
 * appended. It exposes native code to page scripts through a JavaScript interface named Android.
 * initView configures settings and clients once per view, and onViewCreated then starts the load.
 * Non-http links are handed to other apps and downloads go to DownloadHelper. A login-back event
 * reloads the page with a forced refresh, and each resume calls the page's onResume script
 * function. The static instance is released in onDestroy, while onDestroyView drops the view
 * references so the null-checked calls skip when no view exists.
 */
package com.dranero.yyjj.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.AdConfigVo;
import com.dranero.yyjj.state.JavaScriptInterface;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.download.DownloadHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zentazo.lib_base.YOneBaseActivity;
import com.zentazo.lib_base.YOneBaseFragment;
import com.zentazo.lib_base.eventBus.EventCenter;

public class WebViewFragment extends YOneBaseFragment {

    private static WebViewFragment webViewFragment;
    WebView common_webview;
    JavaScriptInterface javaScriptInterface;
    /**
     * Returns the shared instance, creating it only when none is held or the last one was
     * destroyed.
     */
    public static WebViewFragment getInstance(){
        if(webViewFragment == null){
            webViewFragment = new WebViewFragment();
        }
        return webViewFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_webview,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadData(false);
    }

    private void initView(View view){
        common_webview = view.findViewById(R.id.common_webview);
        common_webview.clearHistory();
        common_webview.clearFormData();
        // Requires the host activity to be a YOneBaseActivity, otherwise the cast throws; page
        // scripts reach the bridge as window.Android.
        javaScriptInterface = new JavaScriptInterface((YOneBaseActivity)getActivity(),common_webview);
        common_webview.addJavascriptInterface(javaScriptInterface, "Android");
        WebSettings webSetting = common_webview.getSettings();
        // JavaScript must be on, both for the bridge and for the javascript: URLs that loadData
        // and onResume run.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);

        webSetting.setBlockNetworkImage(false);
        webSetting.setCacheMode(0);
        common_webview.setVerticalScrollBarEnabled(false);
        common_webview.setHorizontalFadingEdgeEnabled (false);

        common_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Cancelling the handler stops loading any page whose certificate check fails,
                // rather than proceeding.
                if (sslErrorHandler != null){
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String newurl) {
                try {
                    if (newurl.startsWith("intent://")){
                        Intent intent =null;
                        intent = Intent.parseUri(newurl,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (getContext().getPackageManager().queryIntentActivities(
                                intent, 0).size() > 0) {
                            getActivity().startActivityIfNeeded(intent, -1);
                        }
                        return true;
                    }
                    /**
                     * 不是http请求，跳转系统其他应用
                     */
                    if (!newurl.startsWith("http")) {
                        // Any other scheme, for example a tel: link, is sent as ACTION_VIEW in a
                        // new task; if no app accepts it, the toast is shown instead of a crash.
                        try {
                            //以下固定写法
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(newurl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            //防止没有安装的情况
                            ToastUtils.show("您所打开的第三方App未安装！");
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Links starting with "http" (http and https), and links whose intent parsing
                // threw, fall through to the web view's default handling.
                return super.shouldOverrideUrlLoading(webView, newurl);
            }
        });
        common_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is passed to downloadApk, whatever its mimetype or length.
                DownloadHelper.getInstance().downloadApk(getContext(),url);
            }
        });
        common_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void loadData(boolean ifRefreshPage){
        // If the system config has not arrived yet nothing loads; a later login-back event
        // retries.
        if(UserConfig.getInstance().getSysConfig() == null){
            return;
        }
        AdConfigVo adConfigVo = UserConfig.getInstance().getSysConfig().getAdConfig();
        if(adConfigVo != null ) {
            String adLabUrl = adConfigVo.getAdLabUrl();
            // The token joins an existing query with "&", so "page?a=1" becomes
            // "page?a=1&token=T"; a URL with no query gets "?token=T".
            if(adLabUrl.contains("?")) {
                adLabUrl = adLabUrl.concat(String.format("&token=%s", UserConfig.getInstance().getToken()));
            } else {
                adLabUrl = adLabUrl.concat(String.format("?token=%s", UserConfig.getInstance().getToken()));
            }
            common_webview.loadUrl(adLabUrl);
            // On refresh, the reload(true) script runs after loadUrl so the page is fetched again
            // instead of being reused.
            if(ifRefreshPage)
            common_webview.loadUrl("javascript:window.location.reload( true )");
        }
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // The null check skips the event when it arrives after onDestroyView has released the web
        // view.
        if(eventCenter.getEventType() == EventCenter.TYPE_LOGIN_BACK){
            if(common_webview != null){
                loadData(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(common_webview != null){
            // Calls a global onResume function in the loaded page. On the first resume this runs
            // just after onViewCreated has started the load.
            common_webview.loadUrl("javascript:onResume()");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the null checks in onEvent and onResume detect that no
        // view exists.
        common_webview = null;
        javaScriptInterface = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still holds this instance, so a newer fragment from
        // getInstance is kept.
        if(webViewFragment == this){
            webViewFragment = null;
        }
    }
}
