/*
 * Pager adapter that makes one poster page for each background image URL, each page showing that
 * image, the shared QR image and the invite code. instantiateItem saves each page's image view and
 * root layout by position in two maps, so the activity can get the current page's view to share
 * it. createImg builds a 1080x1920 bitmap from a background and a QR image with two nested Glide
 * loads, the second started only once the first has its bitmap.
 */
package com.dranero.yyjj.ui.sub.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranero.yyjj.R;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteAdapter extends PagerAdapter {


    private Context mContext;
    private List<String> mList;
    private String qrUrl;
    private String inviteCode;

    /**
     * The list is kept as passed and a null list counts as zero pages; the maps are made here
     * because instantiateItem writes to them.
     */
    public InviteAdapter(Context context, List<String> list, String qrUrl, String inviteCode) {
        mContext = context;
        mList = list;
        this.qrUrl = qrUrl;
        this.inviteCode = inviteCode;
        imgList = new HashMap<>();
        viewList=new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Keyed by page position; destroyItem leaves entries in place, so a lookup returns the latest
     * view made for that position.
     */
    private Map<Integer, ImageView> imgList;
    private Map<Integer, View> viewList;

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the right test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_invite, container, false);
        ImageView imageView = view.findViewById(R.id.iv_img);
        ImageView qrCodeView = view.findViewById(R.id.iv_qrCode);
        TextView tv_inviteCode = view.findViewById(R.id.tv_inviteCode);
        RelativeLayout rl_root = view.findViewById(R.id.rl_root);
        // Puts a fixed label in front of the invite code on every page.
        tv_inviteCode.setText(String.format("邀请码:%s", inviteCode));

        GlideLoadUtils.loadImage(mContext,mList.get(position),imageView);
        GlideLoadUtils.loadImage(mContext,qrUrl,qrCodeView);

        // The view must be in the container before it is returned as the page key.
        container.addView(view);


        imgList.put(position, imageView);

        // The root layout, not the whole inflated view, is what getCurrentView returns for
        // sharing.
        viewList.put(position, rl_root);
        return view;
    }

    public ImageView getCurrentImageView(int position) {
        return imgList.get(position);
    }
    /**
     * Returns null for a position that has never been instantiated.
     */
    public View getCurrentView(int position) {
        return viewList.get(position);
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only removes the view from the container; both maps still point to it.
        container.removeView((View) object);
    }

    /**
     * Loads the background first and starts the QR load inside its callback, so both bitmaps are
     * in hand when drawing; the composed bitmap replaces the given view's image.
     */
    private void createImg(ImageView imageView, String bgUrl, String qrCodeUrl) {

        Glide.with(mContext)
                .asBitmap()
                .load(bgUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap backgroundBitmap, @Nullable Transition<? super Bitmap> transition) {
                        // 加载二维码图片
                        Glide.with(mContext)
                                .asBitmap()
                                .load(qrCodeUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap qrCodeBitmap, @Nullable Transition<? super Bitmap> transition) {
                                        // 创建一个1080x1920的Bitmap
                                        Bitmap resultBitmap = Bitmap.createBitmap(1080, 1920, backgroundBitmap.getConfig());
                                        Canvas canvas = new Canvas(resultBitmap);

                                        // The larger ratio makes the background cover the whole
                                        // canvas, centred and cropped. Example: 1000x1000 gives
                                        // max(1.08, 1.92) = 1.92, so 1920x1920 drawn at left -420,
                                        // top 0; 540x960 gives 2.0 and fills it exactly.
                                        float scalePercent = Math.max((float) 1080 / backgroundBitmap.getWidth(),
                                                (float) 1920 / backgroundBitmap.getHeight());

                                        int scaledWidth = (int) (backgroundBitmap.getWidth() * scalePercent);
                                        int scaledHeight = (int) (backgroundBitmap.getHeight() * scalePercent);
                                        int left = (1080 - scaledWidth) / 2;
                                        int top = (1920 - scaledHeight) / 2;

                                        Rect destRect = new Rect(left, top, left + scaledWidth, top + scaledHeight);

                                        canvas.drawBitmap(backgroundBitmap, null, destRect, null);

                                        // 将二维码居中绘制在距离底部20px的位置
                                        int qrCodeSize = UIUtils.dp2px(mContext, 120);
                                        // Example: if dp2px gives 360, the QR sits at left
                                        // (1080-360)/2 = 360 and top 1920-20-360 = 1540.
                                        int qrCodeLeft = (1080 - qrCodeSize) / 2;
                                        int qrCodeTop = 1920 - 20 - qrCodeSize; // 距离底部20px

                                        // Forced to a square of qrCodeSize, so a QR image that
                                        // isn't square gets stretched.
                                        Bitmap scaledQrCodeBitmap = getScaledBitmap(qrCodeBitmap, qrCodeSize, qrCodeSize);

                                        canvas.drawBitmap(scaledQrCodeBitmap, qrCodeLeft, qrCodeTop, null);

                                        // 将生成的Bitmap设置到ImageView上
                                        imageView.setImageBitmap(resultBitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private Bitmap getScaledBitmap(Bitmap src, int width, int height) {
        // Filtering is off, so pixels are sampled without smoothing and hard edges stay sharp.
        return Bitmap.createScaledBitmap(src, width, height, false);
    }

}
