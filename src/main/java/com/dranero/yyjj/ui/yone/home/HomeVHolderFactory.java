/*
 * Turns view types into holders. The outer getVH builds function, study and draft rows and hands
 * each the notice callback given to the constructor. InnerVHolderFactory builds the cards for the
 * nested lists, and any type neither factory handles throws IllegalStateException. The two
 * interfaces let outside code hold, per outer view type, a hook that makes a nested list take its
 * data again.
 */
package com.dranero.yyjj.ui.yone.home;

import android.content.Context;
import android.view.ViewGroup;

import com.dranero.yyjj.ui.yone.home.base.BaseVHolder;
import com.dranero.yyjj.ui.yone.home.base.IListInterface;

public class HomeVHolderFactory implements IListInterface.IVHFactory {

    /**
     * Values 0 to 2 are outer row types and 3 and 4 nested card types. type_inner_more has no
     * branch in either factory, so requesting it throws.
     */
    public static int type_func = 0; //功能
    public static int type_video = 1;
    public static int type_edit = 2; // 草稿箱
    public static int type_inner_video = 3; //学习
    public static int type_inner_edit = 4; //草稿箱
    public static int type_inner_more = 5;

    private IVHolderNoticeCallback noticeCallback;

    public HomeVHolderFactory(IVHolderNoticeCallback mNoticeCallback) {
        this.noticeCallback = mNoticeCallback;
    }

    public IVHolderNoticeCallback getNoticeCallback() {
        return noticeCallback;
    }

    @Override
    public BaseVHolder getVH(Context context, ViewGroup parent, int viewType) {
        if (viewType == type_func) {//功能区
            return new HomeHolder.ItemHomeViewHolder(context, parent, noticeCallback);
        } else if (viewType == type_video) {//视频
            return new HomeHolder.ItemStudyViewHolder(context, parent, noticeCallback);
        } else if (viewType == type_edit) {//草稿箱
            return new HomeHolder.ItemEditViewHolder(context, parent, noticeCallback);
        }
        throw new IllegalStateException("unSupport type");
    }

    /**
     * Each outer study or draft holder creates its own instance. It keeps no state and needs no
     * callback, because nested cards never register refresh hooks.
     */
    static class InnerVHolderFactory implements IListInterface.IVHFactory {
        @Override
        public BaseVHolder getVH(Context context, ViewGroup parent, int viewType) {
            if (viewType == type_inner_video) {//视频
                return new HomeHolder.ItemStudyViewHolder.InnerItemStudyViewHolder(context, parent);
            } else if (viewType == type_inner_edit) {//草稿箱
                return new HomeHolder.ItemEditViewHolder.InnerItemEditViewHolder(context, parent);
            }
            throw new IllegalStateException("unSupport type");
        }
    }


    /**
     * 外布holder 监听
     * 布局
     */
    public interface IVHolderNoticeCallback {
        /**
         * Holders call this on every bind, passing their own view type and a callback that, when
         * invoked, resubmits that row's nested list.
         */
        void callVHolderNotify(IVHolderNotifyCallback callback, int type);
    }

    /**
     * 布局内部 刷新解决
     * logic 逻辑
     */
    public interface IVHolderNotifyCallback {
        void vHolderNotify();
    }
}
