/*
 * Account settings screen: shows the cached nickname, avatar and wx binding state, and sends each
 * row to its action. Rows open the policy pages in WebViewActivity, open the about, logout and
 * nickname screens, start or undo wx binding, or change the avatar. The avatar path is
 * checkPermission, openGallery, onActivityResult for PICK_IMAGE, startCrop, onActivityResult for
 * UCrop.REQUEST_CROP, an upload of the cropped file, then savaAvatar. Server-side changes end in
 * UserConfig.refreshUserInfo, and onEvent redraws the header through bindAvatarName when a
 * user-info event arrives.
 */
package com.dranero.yyjj.ui.sub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.PermissionCallback;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.ThreadUtils;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.zentazo.edit_platform.env.BaseConstants;

import java.io.File;
import java.util.List;

public class SettingActivity extends PermissionActivity {

    private TitleBarView titleBarView;
    private RelativeLayout rl_privacy, rl_agreement, rl_about, rl_logout, rl_avatar, rl_nickname;
    private ImageView iv_avatar, iv_wx_bind_state;
    private TextView tv_nickname, btn_logout, btn_clear,tv_wxStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        rl_privacy = findViewById(R.id.rl_privacy);
        rl_agreement = findViewById(R.id.rl_agreement);
        rl_about = findViewById(R.id.rl_about);
        rl_logout = findViewById(R.id.rl_logout);
        btn_logout = findViewById(R.id.btn_logout);
        rl_avatar = findViewById(R.id.rl_avatar);
        rl_nickname = findViewById(R.id.rl_nickname);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_avatar = findViewById(R.id.iv_avatar);
        btn_clear = findViewById(R.id.btn_clear);
        iv_wx_bind_state = findViewById(R.id.iv_wx_bind_state);
        // rl_wechat is declared further down beside logOut, but must be assigned here, before its
        // listener is set below.
        rl_wechat = findViewById(R.id.rl_wechat);
        tv_wxStatus = findViewById(R.id.tv_wxStatus);

        // Called once here, before btn_clear's handler can call showLoadingDialog or
        // dismissLoadingDialog.
        DialogPoolHelper.INSTANCE.startDialog(this);
        btn_clear.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                DialogPoolHelper.INSTANCE.showLoadingDialog();
                // Deletion runs on the IO pool so walking three directory trees does not block the
                // UI thread while the loading dialog is up.
                ThreadUtils.getIoPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The internal cache dir also holds croppedImage.jpg written by startCrop,
                        // so clearing removes the last crop too.
                        FileUtils.deleteAllInDir(getApplicationContext().getExternalFilesDir(null));
                        FileUtils.deleteAllInDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/yyjj");
                        FileUtils.deleteAllInDir(getApplicationContext().getCacheDir());
                        // The 500 ms delay starts only after all three deletions finish, so the
                        // dialog stays visible at least half a second even when the folders were
                        // already empty.
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                                ToastUtils.show("清理成功");
                            }
                        }, 500);
                    }
                });
            }
        });
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        btn_logout.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                logOut();
            }
        });
        rl_privacy.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                WebViewActivity.open(SettingActivity.this, "https://legal.example/yyjj/privacy.html", "隐私政策");
            }
        });
        rl_agreement.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                WebViewActivity.open(SettingActivity.this, "https://legal.example/yyjj/agreement.html", "用户协议");

            }
        });
        rl_about.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        rl_logout.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(SettingActivity.this, LogoutActivity.class));
            }
        });
        rl_nickname.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangeNameActivity.class));
            }
        });
        rl_avatar.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                checkPermission();
            }
        });
        rl_wechat.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A value of 1 means bound, so the tap asks to unbind; any other value starts
                // binding.
                if(UserConfig.getInstance().getUserInfo().getIfBindingWx()==1){
                    showUnBindDialog();
                }else{
                    bindWx();
                }

            }
        });

        bindAvatarName();
        // The test button is made visible and wired only when BaseConstants.isDebug is true;
        // tapping it just shows a CommonLoadingDialog.
        if (BaseConstants.isDebug) {
            Button btnTest = findViewById(R.id.btnTest);
            btnTest.setVisibility(View.VISIBLE);
            btnTest.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    CommonLoadingDialog dialog = new CommonLoadingDialog(SettingActivity.this);
                    dialog.show();
                }
            });

        }
    }

    private void showUnBindDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要解绑微信?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unBindWx();
                    }
                })
                .create()
                .show();
    }
    private void unBindWx() {
        // Loading stays shown until the POST returns, and both the success and failure paths hide
        // it. Success only toasts and refreshes UserConfig; the icon is redrawn by bindAvatarName,
        // which onEvent calls on TYPE_USER_INFO.
        showLoading();
        RetrofitRequest.sendPostRequest("/wx/unbind", null, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                hideLoading();
                ToastUtils.show("已取消微信绑定");
                UserConfig.getInstance().refreshUserInfo();
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                hideLoading();
            }
        });
    }

    private void bindWx() {
        // Nothing here waits for the result; the screen changes only through later onEvent calls.
        WeChatHelper.getInstance().loginByWx(this, false);
    }
    // 读取相册检查 权限
    private void checkPermission() {
        // From Android 10 (Q) the picker opens with no storage check. Below that,
        // READ_EXTERNAL_STORAGE is checked, and if it is missing, read and write are requested
        // together through PermissionActivity's callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGallery();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        openGallery();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Toast.makeText(SettingActivity.this, "权限被拒绝，无法修改头像", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // 已经拥有权限
                openGallery();
            }
        }
    }

    // 打开相册的 导航 Intent
    private void openGallery() {
        // 创建意图对象
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 启动activity
        startActivityForResult(intent, PICK_IMAGE);
    }

    // 定义图片选择和裁剪请求码
    private static final int PICK_IMAGE = 100;// 从相册选择图片的请求码
    private static final int CROP_IMAGE = 200;
    /**
     * Holds the last picked image's content URI, which startCrop uses as the crop source.
     */
    private Uri imageUri;// 用于保存图片的 URI

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PICK_IMAGE only starts cropping; the upload happens when the crop screen returns under
        // UCrop.REQUEST_CROP. A cancelled pick or crop, or a null data Intent, does nothing.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            if (data != null) {
                imageUri = data.getData();// 获取选择图片的 URI
                startCrop(imageUri);// 开始裁剪图片
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);//剪切结果 Uri
                // UCrop's output is the destination URI set in startCrop, so getPath gives the
                // cacheDir/croppedImage.jpg file that is uploaded.
                File file = new File(resultUri.getPath());
                RetrofitRequest.sendFileRequest("/app/upload", file, new Subscriber<JSONObject>() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // The avatar changes only when the upload response holds a url key;
                        // otherwise the result is dropped without a message.
                        if (jsonObject.containsKey("url")) {
                            savaAvatar(jsonObject.getString("url"));
                        }
                    }

                    @Override
                    public void onAfterFailure(int code, String msg) {
                        super.onAfterFailure(code, msg);
                    }
                });
            }
        }
    }

    private void startCrop(Uri imageUri) {
        // Every crop writes to the same cache file, so each new crop overwrites the previous one.
        UCrop uCrop = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg")));
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(false); // 隐藏圆圈
        options.setHideBottomControls(false); // 显示底部控件

        // A 1:1 ratio with a 500x500 cap means a 1200x800 photo yields a square of at most 500
        // pixels a side.
        uCrop.withAspectRatio(1, 1) // 设置裁剪框的宽高比
                .withOptions(options)
                .withMaxResultSize(500, 500) // 设置最大裁剪结果尺寸
                .start(this);
    }

    private void savaAvatar(String url) {
        // Only headUrl is posted to /info. iv_avatar is not set from url here; it is redrawn from
        // UserConfig once refreshed info reaches bindAvatarName.
        showLoading();
        JSONObject object = new JSONObject();
        object.put("headUrl", url);
        RetrofitRequest.sendPostRequest("/info", object, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                hideLoading();
                UserConfig.getInstance().refreshUserInfo();
                ToastUtils.show("修改成功");
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                hideLoading();
            }
        });
    }

    @Override
    public void onEvent(EventCenter event) {
        // TYPE_USER_INFO redraws the header from the refreshed cache; TYPE_CANCEL_ACCOUNT closes
        // this screen.
        if (event.getEventType() == EventCenter.TYPE_USER_INFO) {//用户信息 刷新
            bindAvatarName();
        } else if (event.getEventType() == EventCenter.TYPE_CANCEL_ACCOUNT) {
            finish();
        }
    }

    private void bindAvatarName() {
        // 0 shows the unbound icon; any other value shows the bound one.
        if(UserConfig.getInstance().getUserInfo().getIfBindingWx()==0){
            iv_wx_bind_state.setImageResource(R.mipmap.wx_bind_un);
        }else{
            iv_wx_bind_state.setImageResource(R.mipmap.wx_bind_ed);
        }
        tv_nickname.setText(UserConfig.getInstance().getUserInfo().getNickname());
        String headUrl = UserConfig.getInstance().getUserInfo().getHeadUrl();
        // An empty or null headUrl leaves iv_avatar as it is, and no image load is started.
        if (!TextUtils.isEmpty(headUrl)) {
            GlideLoadUtils.glideLoadImgCircle(this, headUrl, iv_avatar);
        }
    }


    private RelativeLayout rl_wechat;
    private void logOut() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("退出登录?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The cached user is cleared before LoginActivity opens, and finish
                        // removes this screen, so Back from login does not return to settings.
                        UserConfig.getInstance().clear();
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .create()
                .show();
    }
}
