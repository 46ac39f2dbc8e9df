/*
 * Runs WeChat login, account binding and sharing through the Umeng share SDK. loginByWx fetches
 * the user's platform profile and sends it to the server as a login or a binding. Results arrive
 * through Subscriber callbacks, which hide the caller's loading indicator and update UserConfig.
 * shareImage attaches a 100-pixel thumbnail made from the bitmap, and shareVideo shares the video
 * at path with the bitmap as its cover. One lazily created instance is shared.
 */
package com.dranero.yyjj.state;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.login.vo.TokenVo;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WeChatHelper {

    private static WeChatHelper helper;

    public static WeChatHelper getInstance() {
        if (helper == null) {
            helper = new WeChatHelper();
        }
        return helper;
    }

    /**
     * isLogin picks the path once the profile arrives: true logs in, false binds.
     */
    public void loginByWx(BaseActivity activity, boolean isLogin) {
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (isLogin) {
                    loginWx(activity, data);
                } else {
                    bindWx(activity, data);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Error and cancel end the flow here. They hide the loading indicator and toast a
                // login or a binding message, chosen by isLogin.
                activity.hideLoading();
                ToastUtils.show(isLogin ? "微信登录失败" : "微信绑定失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                activity.hideLoading();
                ToastUtils.show(isLogin ? "微信登录取消" : "微信绑定取消");
            }
        });
    }

    private void bindWx(BaseActivity activity, Map<String, String> data) {
        // Both server calls send the same three fields mapped from the SDK profile keys: uid as
        // openid, iconurl as headUrl and name as nickname.
        JSONObject object = new JSONObject();
        object.put("openid", data.get("uid"));
        object.put("headUrl", data.get("iconurl"));
        object.put("nickname", data.get("name"));
        // Subscriber<Object> is used because only success matters here, not the payload; on
        // success the user info is reloaded.
        RetrofitRequest.sendPostRequest("/wx/binding", object, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                activity.hideLoading();
                ToastUtils.show("微信绑定成功");
                UserConfig.getInstance().refreshUserInfo();
            }

            @Override
            public void onAfterFailure(int code,String s) {
                // super keeps the default toast, and then the loading indicator is hidden.
                super.onAfterFailure(code,s);
                activity.hideLoading();
            }
        });
    }

    private void loginWx(BaseActivity activity, Map<String, String> data) {
        JSONObject object = new JSONObject();
        object.put("openid", data.get("uid"));
        object.put("headUrl", data.get("iconurl"));
        object.put("nickname", data.get("name"));
        // The TokenVo type argument makes Subscriber parse obj into the token holder read in
        // onResult.
        RetrofitRequest.sendPostRequest("/wx", object, new Subscriber<TokenVo>() {
            @Override
            public void onResult(TokenVo tokenVo) {
                activity.hideLoading();
                ToastUtils.show("登录成功");
                UserConfig.getInstance().saveToken(tokenVo.getToken());
                UserConfig.getInstance().refreshUserInfo();
                // With no recorded MainActivity, one is started; otherwise an EventBus login event
                // notifies the existing one. Either way, the calling activity then finishes.
                if (MainActivity.mainActivity == null) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                } else {
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_LOGIN_BACK));
                }
                activity.finish();
            }
            @Override
            public void onAfterFailure(int code,String s) {
                super.onAfterFailure(code,s);
                activity.hideLoading();
            }
        });
    }

    public void shareImage(Activity activity, SHARE_MEDIA media, Bitmap bitmap) {
        UMImage umImage = new UMImage(activity, bitmap);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The thumbnail is scaled to 100 by 100 whatever the aspect ratio, so a 1000x500 bitmap
        // gets scales of 0.1 and 0.2.
        int thumbWidth = 100;

        // 计算缩放比例
        float scaleWidth = ((float) thumbWidth) / bitmapWidth;
        float scaleHeight = ((float) thumbWidth) / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap with the matrix and filtering on produces the scaled copy; the original
        // bitmap stays as the main image.
        Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        umImage.setThumb(new UMImage(activity, thumbBitmap));

        // 分享
        new ShareAction(activity)
                // 传入图片
                .withMedia(umImage)
                .setPlatform(media)
                .share();
    }

    /**
     * Title and description are fixed strings, and the given bitmap is used unscaled for the
     * cover.
     */
    public void shareVideo(Activity activity, SHARE_MEDIA media, Bitmap bitmap, String path) {
        // 设置视频源文件路径
        UMVideo umVideo = new UMVideo(path);
        // 设置视频标题
        umVideo.setTitle("视频分享");
        // 设置视频描述
        umVideo.setDescription("易元剪辑");
        // 设置视频封面
        umVideo.setThumb(new UMImage(activity, bitmap));

        // 分享

        new ShareAction(activity)
                // 传入视频
                .withMedia(umVideo)
                .setPlatform(media)
                .share();
    }

}
