/*
 * Shows a full-screen consent dialog whose body text embeds two tappable links that open the user
 * agreement and privacy policy in WebViewActivity. Refusing ends the process with System.exit.
 * Accepting writes the "agree_yin_si" key into the user MMKV store, calls the caller's
 * ClickListener.doConfirm, then dismisses. onCreate calls init after the superclass setup, so the
 * content view, text and window size are all in place when the dialog first shows.
 */
package com.dranero.yyjj.ui.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.WebViewActivity;
import com.zentazo.edit_platform.util.MMKVS;

public class AgreeDialog extends AlertDialog {

    /**
     * The same context passed to the superclass; it is used to inflate the layout, open the link
     * pages and read resources.
     */
    private Context context;
    private ClickListener clickListener;


    /**
     * clickListener may be null, because the accept handler checks it before calling doConfirm.
     */
    public AgreeDialog(Context context, ClickListener clickListener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_agree, null);
        setContentView(view);
        // The five pieces are appended in order: the intro, the agreement link, the connector, the
        // policy link and the closing clauses. Only the two link pieces carry spans, and each span
        // covers its whole text from 0 to length.
        SpannableStringBuilder spannable1 = new SpannableStringBuilder("感谢您信任并选择我们!\n我们非常重视您的个人信息和隐私保护，为了保障您的个人权益，在您进入游戏前，请务必审慎阅读");
        SpannableStringBuilder spannable2 = new SpannableStringBuilder("《用户协议》");
        spannable2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(context, "https://portal.example/docs/agreement.html", "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set here and super is not called, so the link text takes this
                // fixed colour and none of the default underline styling.
                ds.setColor(Color.parseColor("#3072F6"));
            }
        }, 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannable3 = new SpannableStringBuilder("与");
        SpannableStringBuilder spannable4 = new SpannableStringBuilder("《隐私政策》");
        spannable4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(context, "https://portal.example/docs/privacy.html", "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#3072F6"));
            }
        }, 0, spannable4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannable5 = new SpannableStringBuilder("内的所有条款，尤其是:\n\n1、我们可能会申请电话权限，以保障软件服务的安全运营及效率、完成广告和信息的推送和统计。请您放心，我们不会通过该权限获取您的通话内容，也不会在您不知情的情况下拨打电话。\n\n2、应用会获取用户的ANDROID ID信息，可能会在后台状态下获取用户的ANDROID_ID信息，对用户进行唯一标识，以便统计分析服务。应用在您同意授权后,会获取用户的MAC地址,IMEI,ANDROID_ID等信息用于标识唯一设备。\n\n您点击“同意”的行为即表示您已阅读完毕并同意《用户协议》及《隐私政策》的全部内容。");
        TextView desc = view.findViewById(R.id.desc);
        // Without LinkMovementMethod the ClickableSpans would still draw but would never receive
        // taps.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        desc.setText(spannable1.append(spannable2).append(spannable3).append(spannable4).append(spannable5));

        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                dismiss();
            }
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SplashActivity.show only tests this key for non-null, so any stored value counts
                // as consent on later launches. The key is written before doConfirm runs.
                MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
                if (clickListener != null) {
                    clickListener.doConfirm();
                }
                dismiss();
            }
        });
        //获取窗口对象
        Window dialogWindow = getWindow();
        //获取界面参数对象
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕宽度
        context.getResources().getDisplayMetrics();
        // Both dimensions are MATCH_PARENT, so the dialog window fills the screen. The centre
        // gravity goes on the same attributes object that setAttributes then applies.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.getAttributes().gravity = Gravity.CENTER;
        //将属性设置给窗口
        dialogWindow.setAttributes(lp);

    }




    /**
     * Callback for the accept button only. Refusal exits the process, so there is no matching
     * decline method.
     */
    public interface ClickListener {
        void doConfirm();

    }
}
