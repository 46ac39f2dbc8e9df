/*
 * Holds the request logic shared by the login, register and reset screens, plus one
 * verification-code countdown that all three screens display. Each public action checks its inputs
 * with isEmpty, toasts the first missing field, sends the request through RetrofitRequest and acts
 * only in onResult. A successful sendCode starts a 60-second java.util.Timer whose ticks run off
 * the main thread and post text to whichever TextView was last bound through bindTimeView. Screens
 * read isTiming to ignore send taps while a countdown runs.
 */
package com.dranero.yyjj.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.login.vo.TokenVo;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LoginHelper {
    private static LoginHelper loginHelper;

    /**
     * Creates the single instance lazily. The countdown fields below live in it, which is why a
     * running countdown survives switching screens.
     */
    public static LoginHelper getInstance() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    //发送验证码
    public void sendCode(String phone) {
        if (isEmpty(phone)) {
            showToast("手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // The phone goes as a GET parameter. The countdown starts only once the server reports
        // success, so a failed send leaves the button usable.
        RetrofitRequest.sendGetRequest("/verification", map, new Subscriber<Object>() {
            @Override
            public void onResult(Object data) {
                ToastUtils.show("验证码发送成功");
                startTimer();
            }
        });
    }

    //点击注册按钮
    public void register(Activity activity, String phone, String phoneCode, String invitation) {
        if (isEmpty(phone)) {
            showToast("手机号");
            return;
        }
        if (isEmpty(phoneCode)) {
            showToast("验证码");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("phoneCode", phoneCode);
        // A blank invitation is left out of the body entirely rather than sent empty.
        if(!isEmpty(invitation)){
            jsonObject.put("invitation",invitation);
        }
        RetrofitRequest.sendPostRequest("/register", jsonObject, new Subscriber<TokenVo>() {
            @Override
            public void onResult(TokenVo data) {
                // The token is saved before the user info refresh. RESULT_OK is what lets
                // LoginActivity's launcher callback finish the login flow.
                UserConfig.getInstance().saveToken(data.getToken());
                UserConfig.getInstance().refreshUserInfo();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                ToastUtils.show("注册成功");
            }
        });
    }

    //提交修改密码
    public void reset(Activity activity, String phone, String phoneCode, String password, String password2) {
        if (isEmpty(phone)) {
            showToast("手机号");
            return;
        }
        if (isEmpty(phoneCode)) {
            showToast("验证码");
            return;
        }
        if (isEmpty(password)) {
            showToast("密码");
            return;
        }
        if (isEmpty(password2)) {
            showToast("二次密码");
            return;
        }
        // Comparison is exact, so surrounding spaces count, even though isEmpty only rejects
        // all-blank text.
        if (!password.equals(password2)) {
            ToastUtils.show("两次密码输入不一致");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("password", password);
        jsonObject.put("phoneCode", phoneCode);
        // The reset posts phone, new password and code; on success the calling screen just closes.
        RetrofitRequest.sendPostRequest("/login/password", jsonObject, new Subscriber<Object>() {
            @Override
            public void onResult(Object data) {
                activity.finish();
                ToastUtils.show("修改成功");
            }
        });
    }


    public void login(BaseActivity activity, String phoneCode, String phone) {
        if (isEmpty(phone)) {
            showToast("手机号");
            return;
        }
        if (isEmpty(phoneCode)) {
            showToast("密码");
            return;
        }
        // The loading indicator must come down on both outcomes, which is why onAfterFailure is
        // overridden as well as onResult.
        activity.showLoading();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneCode", phoneCode);
        jsonObject.put("phone", phone);
        RetrofitRequest.sendPostRequest("/login", jsonObject, new Subscriber<TokenVo>() {
            @Override
            public void onResult(TokenVo data) {
                activity.hideLoading();
                ToastUtils.show("登录成功");
                UserConfig.getInstance().saveToken(data.getToken());
                UserConfig.getInstance().refreshUserInfo();
                // When no main screen exists one is started; otherwise the existing one is told by
                // event. In both cases the login screen then closes.
                if (MainActivity.mainActivity == null) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                } else {
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_LOGIN_BACK));
                }
                activity.finish();
            }

            @Override
            public void onAfterFailure(int status, String message) {
                super.onAfterFailure(status, message);
                activity.hideLoading();
            }
        });


    }

    /**
     * Countdown state shared by all screens; it is written from the Timer thread and read on the
     * main thread.
     */
    Timer timer = null;
    /**
     * Only the most recently bound view is tracked, and it is held weakly so a closed screen's
     * view can still be collected.
     */
    private WeakReference<TextView> weakReference;
    public boolean isTiming = false;
    private int curTime = 60;
    /**
     * Posted to the UI thread to draw the current count on a newly bound view.
     */
    private Runnable mainLooperRun = new Runnable() {
        @Override
        public void run() {
            TextView textView = weakReference.get();
            if (textView != null) {
                textView.setText(String.format("%ss后重发", curTime));
            }
        }
    };

    /**
     * Each screen calls this while building its code field. If a countdown is running, the new
     * view is greyed and shows the remaining seconds at once instead of waiting for the next tick.
     */
    public void bindTimeView(TextView textView) {
        weakReference = new WeakReference<>(textView);
        if (isTiming) {
            textView.post(mainLooperRun);
            textView.setTextColor(Color.parseColor("#A2A2A2"));
        }
    }

    private void startTimer() {
        // Cancelling the previous timer keeps only one countdown ticking.
        if (timer != null) {
            timer.cancel();
        }
        curTime = 60;
        isTiming = true;
        // The task cancels currentTimer, the timer it was scheduled on, rather than whatever the
        // field refers to later.
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().setTextColor(Color.parseColor("#A2A2A2"));
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace: curTime starts at 60 and the first tick runs at once showing 60s. Each
                // later tick, one second apart, shows one less, so 1s appears after 59 seconds. At
                // the 61st tick curTime is 0, so the timer stops and the view reverts to 获取验证码 in
                // its normal colour.
                if (curTime < 1) {
                    currentTimer.cancel();
                    curTime = 60;
                    isTiming = false;
                    if (weakReference != null && weakReference.get() != null) {
                        TextView textView = weakReference.get();
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                textView.setTextColor(Color.parseColor("#2B2928"));
                                textView.setText("获取验证码");
                            }
                        });
                    }
                    return;
                }
                if (weakReference != null && weakReference.get() != null) {
                    TextView view = weakReference.get();
                    // The value is copied because curTime is decremented right after posting;
                    // without the copy the posted runnable could show the next number.
                    final int shownTime = curTime;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(String.format("%ss后重发", shownTime));
                        }
                    });
                }
                curTime--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * True for null, empty or whitespace-only text; for example "  " counts as empty, while " 1 "
     * does not.
     */
    private boolean isEmpty(String str) {
        if (str == null || str.length() == 0
                || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Produces messages such as 手机号不能为空 from the field name passed in.
     */
    private void showToast(String text) {
        ToastUtils.show(String.format("%s不能为空", text));
    }

}
