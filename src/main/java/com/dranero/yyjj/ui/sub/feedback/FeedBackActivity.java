/*
 * Collects a problem report: a description, the time the problem occurred, contact details, and
 * optional images and one video. Each attachment goes through checkPermission, requestPermission
 * and openGallery, comes back in onActivityResult, is checked for size and video length, and is
 * uploaded at once by uploadFile. Only the returned URLs are kept, in picList and videoUrl. commit
 * validates the text fields and posts them with those URLs. At the same time it packs the log
 * directory into a tar file on a background thread and uploads it separately.
 */
package com.dranero.yyjj.ui.sub.feedback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.OnSelectItem;
import com.dranero.yyjj.state.PermissionCallback;
import com.dranero.yyjj.ui.yone.constants.PermissionUtils;
import com.dranero.yyjj.ui.yone.log.LogPathUtil;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.utils.DeviceUtils;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.github.gzuliyujiang.wheelpicker.DatimePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatimePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout;
import com.veltatix.base.utils.ThreadUtils;
import com.zentazo.edit_platform.util.TarNZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends PermissionActivity implements View.OnClickListener {
    /**
     * The request codes double as the pick type: openGallery passes them to
     * startActivityForResult, and onActivityResult hands them to uploadFile to decide where the
     * URL goes.
     */
    private static final int PICK_IMAGE = 100;// 图片
    private static final int PICK_VIDEO = 101;// 视频
    /**
     * Uploaded image URLs in display order, not local paths; commit joins them with commas.
     */
    private List<String> picList;
    private FeedBackPicAdapter picAdapter;
    /**
     * Position tapped in the picture list, starting at -1 (the add cell). A tapped image (0 and up)
     * is replaced in uploadFile; -1 appends. It is not reset after an upload.
     */
    private int picIndex = -1;
    private ImageView iv_video_select;
    private TextView tv_video_count,tv_pic_count,btn_commit;
    private AppCompatEditText edit_desc, edit_contact,edit_time;
    private RecyclerView pic_recycler;
    /**
     * errorTime is only ever set by the date picker, and commit refuses to send without it.
     */
    private String errorDesc, contactWay, errorTime;
    /**
     * URL of the most recently uploaded video; a later upload overwrites it, so at most one is
     * sent.
     */
    private String videoUrl;
    private String logUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        // The left title text is changed only for one channel name returned by DeviceUtils.
        if ("huawei".equals(DeviceUtils.getChannelName(this))) {
            titleBarView.setLeftTitle("投诉与反馈");
        }
        edit_desc = findViewById(R.id.edit_desc);
        edit_time = findViewById(R.id.edit_time);
        edit_time.setOnClickListener(this);
        edit_contact = findViewById(R.id.edit_contact);
        iv_video_select = findViewById(R.id.iv_video_select);
        tv_pic_count = findViewById(R.id.tv_pic_count);
        tv_video_count = findViewById(R.id.tv_video_count);
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        iv_video_select.setOnClickListener(this);
        pic_recycler = findViewById(R.id.pic_recycler);
        pic_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reports the tapped position, which is stored before the permission flow so
        // uploadFile later knows whether to replace or append.
        picAdapter = new FeedBackPicAdapter(this, new OnSelectItem<Integer>() {
            @Override
            public void onSelect(Integer data) {
                picIndex = data;
                checkPermission(PICK_IMAGE);
            }
        });
        pic_recycler.setAdapter(picAdapter);
        // The list starts empty; the adapter first receives it in uploadFile through refresh.
        picList = new ArrayList<>();
    }

    /**
     * On API 33 and later the three media permissions are requested every time through the base
     * class. Earlier versions ask for storage read and write only when read access is missing, and
     * otherwise open the gallery straight away. A denial only shows a toast.
     */
    private void requestPermission(final int pick) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permission = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
            requestPermissions(permission, new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openGallery(pick);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(FeedBackActivity.this, "权限被拒绝，无法上传", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permission, new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openGallery(pick);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(FeedBackActivity.this, "权限被拒绝，无法上传", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            openGallery(pick);
        }
    }

    /**
     * For one channel name, when the STORAGE group is not granted, an explanation dialog comes
     * first. Its positive button dismisses it and closes the whole activity, while its negative
     * button continues to requestPermission. Every other case goes directly to requestPermission.
     */
    private void checkPermission(int pick) {
        if ("huawei".equals(DeviceUtils.getChannelName(this)) && !PermissionUtils.isGroupGranted("STORAGE")) {
            new AlertDialog.Builder(this).setTitle("权限申请提示")
                    .setMessage("易元剪辑需要您的设置存储权限，以便意见反馈上传使用")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(FeedBackActivity.this, "权限被拒绝，暂无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermission(pick);
                        }
                    })
                    .create()
                    .show();
        } else {
            requestPermission(pick);
        }
    }

    /**
     * The request code equals the type, so onActivityResult can route the result; the MIME type
     * limits the picker to images or to videos.
     */
    private void openGallery(int type) {
        Intent intent;
        if (type == PICK_IMAGE) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        startActivityForResult(intent, type);
    }

    // 上传文件
    private void uploadFile(File file, final int pick) {
        // Stays shown until a response or failure arrives. A response without a url key hides it
        // and changes nothing.
        showLoading();
        RetrofitRequest.sendFileRequest("/app/upload", file, new Subscriber<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                hideLoading();
                if(result.containsKey("url")){
                    if(pick == PICK_IMAGE){
                        String picUrl = result.getString("url");
                        if(picIndex >= 0){
                            picList.set(picIndex, picUrl);
                        }else{
                            picList.add(picUrl);
                        }
                        picAdapter.refresh(picList);
                        // The counter shows the list size against 5, e.g. three uploaded images
                        // give "添加图片(3/5)".
                        tv_pic_count.setText(String.format("添加图片(%s/5)", picList.size()));
                    }else if(pick == PICK_VIDEO){
                        videoUrl = result.getString("url");
                        // The thumbnail is read from the uploaded local file. When getVideoThumbnail
                        // returns null, the select icon stays as it was.
                        Bitmap bitmap = getVideoThumbnail(file.getPath());
                        if(bitmap != null) {
                            iv_video_select.setImageBitmap(bitmap);
                        }
                        tv_video_count.setText("添加视频(1/1)");
                    }
                }
            }

            @Override
            public void onAfterFailure(int errCode, String message) {
                super.onAfterFailure(errCode, message);
                FeedBackActivity.this.hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing data intent does nothing. The content URI is resolved to a
        // file path because both MediaPlayer and File below need one.
        if (resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            String path = FileUtil.getFilePathFromContentUri(getApplicationContext(), selectedImageUri);
            try {
                if (requestCode == PICK_VIDEO) {
                    // The video is prepared only to read its duration. The player is released in
                    // finally even when prepare throws, and that IOException reaches the outer
                    // catch, which shows a retry toast.
                    MediaPlayer mp = new MediaPlayer();
                    int duration;
                    try {
                        mp.setDataSource(path);
                        mp.prepare();
                        duration = mp.getDuration();
                    } finally {
                        mp.release();
                    }
                    // The limit is 5 × 60 × 1000 = 300000 ms; a 300001 ms video is rejected, while
                    // exactly five minutes passes.
                    if (duration > 5 * 60 * 1000) { // > 5min
                        ToastUtils.show("请选择5分钟以内的视频");
                        return;
                    }
                }
                File file = new File(path);
                // The cap is 100 × 1000 × 1000 = 100000000 bytes, so a file of 100 × 1024 × 1024 =
                // 104857600 bytes is rejected.
                if (file.length() > 100 * 1000 * 1000) { // > 100M
                    ToastUtils.show("文件不能大于100M");
                    return;
                }
                uploadFile(file, requestCode);
            } catch (IOException e) {
                ToastUtils.show("文件出现异常请重试");
            }
        }
    }

    /**
     * Returns the frame at time 0 of the local file, or null when the source cannot be read.
     * Errors from release are only printed, so they never replace the result.
     */
    private Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void showDatePicker() {
        DatimePicker picker = new DatimePicker(this);
        DatimeWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setDateLabel("年", "月", "日");
        wheelLayout.setTimeLabel("时", "分", "");
        // Only moments from the start given by monthOnFuture(-1) up to now can be chosen, and the
        // wheels start at now.
        wheelLayout.setRange(DatimeEntity.monthOnFuture(-1), DatimeEntity.now());
        wheelLayout.setDefaultValue(DatimeEntity.now());
        wheelLayout.setTimeMode(0);
        wheelLayout.setDateMode(2);
        picker.setOnDatimePickedListener(new OnDatimePickedListener() {
            @Override
            public void onDatimePicked(int year, int month, int day, int hour, int minute, int second) {
                // Numbers are not zero-padded, and year and seconds are dropped, e.g. month 3, day
                // 7, 09:05 becomes "3-7 9-5".
                errorTime = month + "-" + day + " " + hour + "-" + minute;
                edit_time.setText(errorTime);
            }
        });
        picker.show();
    }

    /**
     * Checks run in the order description, time, contact, and the first missing value stops with a
     * toast. Optional fields are added only when present, so an empty picList or videoUrl leaves
     * out its key.
     */
    private void commit() {
        if(UIUtils.isEmpty(edit_desc.getText())){
            ToastUtils.show("请先描述问题");
            return;
        }
        errorDesc = edit_desc.getText().toString();
        if(UIUtils.isEmpty(errorTime)){
            ToastUtils.show("请选择问题出现时间");
            return;
        }
        if(UIUtils.isEmpty(edit_contact.getText())){
            ToastUtils.show("请输入联系方式");
            return;
        }
        contactWay = edit_contact.getText().toString();
        final JSONObject map = new JSONObject();
        map.put("errorDesc", errorDesc);
        map.put("contactWay", contactWay);
        map.put("errorTime", errorTime);
        map.put("versionCode", DeviceUtils.getCurrentVersionName(this));
        if (!picList.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (String name : picList) {
                buffer.append(name);
                buffer.append(",");
            }
            String picArray = buffer.toString();
            // Every URL is followed by a comma, so the last one is cut off: [a, b] gives "a,b,"
            // and then "a,b".
            if (picArray.endsWith(",")) {
                picArray = picArray.substring(0, picArray.length() - 1);
            }
            map.put("imgUrl", picArray);
        }
        if (!UIUtils.isEmpty(videoUrl)) {
            map.put("videoUrl", videoUrl);
        }
        showLoading();
        // On success the screen closes before the thank-you toast; a failure hides the loading
        // indicator and keeps the form open.
        RetrofitRequest.sendPostRequest("/app/feedback", map, new Subscriber<Object>() {
            @Override
            public void onResult(Object result) {
                FeedBackActivity.this.hideLoading();
                FeedBackActivity.this.finish();
                ToastUtils.show("感谢您的反馈");
            }

            @Override
            public void onAfterFailure(int errCode, String message) {
                FeedBackActivity.this.hideLoading();
                super.onAfterFailure(errCode, message);
            }
        });

        // 打包并上传日志文件
        ThreadUtils.getSinglePool().execute(() ->{
            String path = LogPathUtil.logRootPath();
            File f = new File(path);
            // The tar is built from the log root directory and written into its parent directory;
            // if no file exists afterwards, nothing is uploaded.
            File zipFile = TarNZipUtil.fileToTar(f.getPath(), f.getParent(), f.getName());
            if (!zipFile.exists()) {
                return;
            }
            RetrofitRequest.sendFileRequest("/scenedetect/log/upload", zipFile, new Subscriber<JSONObject>() {
                @Override
                public void onResult(JSONObject obj) {
                    ToastUtils.show("反馈成功");
                }

                @Override
                public void onAfterFailure(int errCode, String message) {
                    super.onAfterFailure(errCode, message);
                }
            });
        });

    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views: the video icon starts the video pick flow, the commit
        // button sends the report, and the time field opens the date picker.
        int id = view.getId();
        if(id == R.id.iv_video_select){
            checkPermission(PICK_VIDEO);
        }else if(id == R.id.btn_commit){
            commit();
        }else if(id == R.id.edit_time){
            showDatePicker();
        }
    }
}
