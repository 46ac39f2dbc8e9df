/*
 * Binds college feed items into one RecyclerView and picks per item among text, video,
 * single-image and grid rows. Every row inflates the same base layout, and a holder subclass per
 * type adds its own views. Binding fills the shared name, time, avatar and HTML title, then the
 * type-specific part. The fragment feeds it through refreshData for page 1 and loadMore for later
 * pages.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.college.CollegeVo;
import com.dranero.yyjj.ui.sub.PreImageActivity;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class CollegeAdapter extends RecyclerView.Adapter<CollegeBaseHolder> {

    private static final int ITEM_TEXT = 0;
    private static final int ITEM_VIDEO = 1;
    private static final int ITEM_SINGLE_PIC = 2;
    private static final int ITEM_GRID = 3;
    /**
     * The adapter keeps the caller's list itself, not a copy, and loadMore appends into it. It is
     * null until data first arrives, which gives a count of zero.
     */
    private List<CollegeVo> mList;
    private Context mContext;

    public CollegeAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<CollegeVo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void loadMore(List<CollegeVo> list) {
        // start marks where the new rows begin: with 15 items shown and 15 more added, rows 15 to
        // 29 are reported as inserted. With no earlier list, the page becomes the list from row 0.
        // A null page inserts nothing.
        int start = 0;
        if (mList == null) {
            mList = list;
        } else if (list != null) {
            start = mList.size();
            mList.addAll(list);
        }
        notifyItemRangeInserted(start, list == null ? 0 : list.size());
    }

    @Override
    public int getItemViewType(int position) {
        CollegeVo collegeVo = mList.get(position);
        // Video wins, so an item with a video URL and three images is still a video row. Otherwise
        // one image gives a single-picture row, two or more give a grid, and an empty or null list
        // gives a text row.
        if (!TextUtils.isEmpty(collegeVo.getVideoUrl())) {
            return ITEM_VIDEO;
        } else if (collegeVo.getImageUrl() != null && !collegeVo.getImageUrl().isEmpty()) {
            if (collegeVo.getImageUrl().size() == 1) {
                return ITEM_SINGLE_PIC;
            } else {
                return ITEM_GRID;
            }
        } else {
            return ITEM_TEXT;
        }
    }

    @NonNull
    @Override
    public CollegeBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type starts from item_college_base, and the holder constructors look up their
        // extra views inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_college_base, parent, false);
        CollegeBaseHolder holder;
        switch (viewType) {
            case ITEM_VIDEO:
                holder = new CollegeVideoHolder(view);
                break;
            case ITEM_SINGLE_PIC:
                holder = new CollegeSingleImgHolder(view);
                break;
            case ITEM_GRID:
                holder = new CollegeGridHolder(view);
                break;
            case ITEM_TEXT:
            // Unknown types fall back to the text holder, an anonymous subclass whose getLayoutId
            // returns 0 instead of a type layout.
            default:
                holder = new CollegeBaseHolder(view) {
                    @Override
                    int getLayoutId() {
                        return 0;
                    }
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CollegeBaseHolder holder, int position) {
        final CollegeVo collegeVo = mList.get(position);
        // The title is parsed as HTML and given LinkMovementMethod so links inside it respond to
        // taps.
        Spannable spannable = parseHtmlAndHandleLinks(mContext, collegeVo.getTitle());
        holder.tv_content.setText(spannable);
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_time.setText(collegeVo.getCreateTime());
        holder.tv_name.setText(collegeVo.getName());
        GlideLoadUtils.loadCornerImage(mContext, collegeVo.getHeadUrl(), holder.iv_avatar);

        // The type is recomputed from the same item, so it matches the type the holder was created
        // for and the casts below hold.
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_SINGLE_PIC) {
            CollegeSingleImgHolder singleImgHolder = (CollegeSingleImgHolder) holder;
            GlideLoadUtils.loadImage(mContext, collegeVo.getImageUrl().get(0), singleImgHolder.iv_single_img);
            singleImgHolder.iv_single_img.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    List<String> imageUrl = collegeVo.getImageUrl();
                    // Opens the preview at the first image with the whole list. The raw cast needs
                    // the list to be an ArrayList at runtime.
                    PreImageActivity.open(mContext, (ArrayList) imageUrl, 0);
                }
            });
        } else if (itemViewType == ITEM_VIDEO) {
            CollegeVideoHolder videoHolder = (CollegeVideoHolder) holder;

            GlideLoadUtils.loadImage(mContext, collegeVo.getCoverUrl(), videoHolder.iv_thumb);

            videoHolder.iv_thumb.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    PreVideoActivity.open(mContext, collegeVo.getVideoUrl(), collegeVo.getCoverUrl());
                }
            });
        } else if (itemViewType == ITEM_GRID) {
            CollegeGridHolder gridHolder = (CollegeGridHolder) holder;
            // Four images are laid out as 2x2, everything else in three columns
            int spanCount = collegeVo.getImageUrl().size() != 4 ? 3 : 2;
            ViewGroup.LayoutParams params = gridHolder.pic_recycler.getLayoutParams();
            // Each column is 72dp wide: 4 images give 2 columns and 144dp, while 5 images give 3
            // columns and 216dp.
            params.width = UIUtils.dp2px(mContext, spanCount * 72);
            gridHolder.pic_recycler.setLayoutParams(params);
            // A recycled grid holder keeps its layout manager and image adapter, so these are
            // updated in place; only a fresh holder gets new ones.
            if (gridHolder.pic_recycler.getLayoutManager() != null) {
                ((GridLayoutManager) gridHolder.pic_recycler.getLayoutManager()).setSpanCount(spanCount);
            } else {
                gridHolder.pic_recycler.setLayoutManager(new GridLayoutManager(mContext, spanCount));
            }

            if (gridHolder.pic_recycler.getAdapter() != null) {
                ((CollegeImgAdapter) gridHolder.pic_recycler.getAdapter()).refreshData(collegeVo.getImageUrl());
            } else {
                CollegeImgAdapter imgAdapter = new CollegeImgAdapter(mContext, collegeVo.getImageUrl());
                gridHolder.pic_recycler.setAdapter(imgAdapter);
            }
        }

    }

    private Spannable parseHtmlAndHandleLinks(Context context, String htmlText) {
        return fromHtml(htmlText);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private static Spannable fromHtml(String text) {
        // FROM_HTML_MODE_LEGACY puts two newlines between block-level elements.
        return (Spannable) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

}
