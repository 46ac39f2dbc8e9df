/*
 * Describes the rows of the home list. Each row model reports a view type code from
 * HomeVHolderFactory, and HomeVOWrapper carries one such model behind the IVHMultiWrapper
 * interface. provideMultiType hands back the wrapped model as is. The study and edit sections each
 * hold a mutable list of inner items, which report their own inner view types. They also hold an
 * optional callback that whoever has the section can fetch. Feature rows carry int values and
 * flags that are fixed at construction.
 */
package com.dranero.yyjj.ui.yone.home.vo;

import android.view.View;

import com.dranero.yyjj.ui.yone.home.HomeVHolderFactory;
import com.dranero.yyjj.ui.yone.home.base.IListInterface;

import java.util.ArrayList;
import java.util.List;

public class HomeVOWrapper implements IListInterface.IVHMultiWrapper {

  /**
   * Set once in the constructor and never replaced. If null is passed, provideMultiType returns
   * null.
   */
  private IListInterface.IVHMultiType innerModel;

  public HomeVOWrapper(IListInterface.IVHMultiType type) {
    this.innerModel = type;
  }


  @Override
  public IListInterface.IVHMultiType provideMultiType() {
    return innerModel;
  }

  /**
   * Feature row. Each instance gets its own logicViewId from View.generateViewId when it is
   * created, so two items with identical values still have different ids.
   */
  public static class HomeFunItem implements IListInterface.IVHMultiType {

    int homeThemeTxt, homeThemeContent, requestType, subTitle;
    boolean isLock;
    boolean isShowFree; // 是否首页显示一次生成免费
    // Id given to the row view that shows this item, so the item's view can be found on screen.
    final int logicViewId = View.generateViewId();

    /**
     * The parameter order differs from the field order: subTitle comes first, then themeTxt,
     * contentText, requestType and the two flags.
     */
    public HomeFunItem(int subTitle, int themeTxt, int contentText, int requestType, boolean isLock, boolean isShowFree) {
      this.homeThemeTxt = themeTxt;
      this.homeThemeContent = contentText;
      this.isLock = isLock;
      this.requestType = requestType;
      this.isShowFree = isShowFree;
      this.subTitle = subTitle;
    }

    public int getHomeThemeTxt() {
      return homeThemeTxt;
    }

    public int getHomeThemeContent() {
      return homeThemeContent;
    }

    public int getRequestType() {
      return requestType;
    }

    public boolean isLock() {
      return isLock;
    }

    public boolean isShowFree() {
      return isShowFree;
    }

    @Override
    public int getItemViewType() {
      return HomeVHolderFactory.type_func;
    }

    public int getSubTitle() {
      return subTitle;
    }

    public int getLogicViewId() {
      return logicViewId;
    }
  }


  /**
   * Online lessons section; its view type is HomeVHolderFactory.type_video.
   */
  public static class HomeStudyItem implements IListInterface.IVHMultiType {


    @Override
    public int getItemViewType() {
      return HomeVHolderFactory.type_video;
    }

    List<InnerItemVideo> innerItemVideoList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so items added through it appear in this section
     * directly.
     */
    public List<InnerItemVideo> getInnerItemVideoList() {
      return innerItemVideoList;
    }

    /**
     * Fixed default title with no setter.
     */
    String studyItemTitle = "在线教学";

    public String getStudyItemTitle() {
      return studyItemTitle;
    }

    private HomeVHolderFactory.IVHolderNotifyCallback mNotifyCallback;

    /**
     * Stores the callback for later reads through getNotifyCallback. It stays null until this is
     * called, and a second call replaces the first.
     */
    public void notifyCallback(HomeVHolderFactory.IVHolderNotifyCallback callback) {
      this.mNotifyCallback = callback;
    }

    public HomeVHolderFactory.IVHolderNotifyCallback getNotifyCallback() {
      return mNotifyCallback;
    }


    /**
     * No constructor sets the fields, so they hold null and 0 until their setters run.
     */
    public static class InnerItemVideo implements IListInterface.IVHInnerMultiType {


      public String getVideoUrl() {
        return videoUrl;
      }

      public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
      }

      String videoUrl;
      long videoDuration;
      long videoSize;

      public long getVideoDuration() {
        return videoDuration;
      }

      public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
      }

      public long getVideoSize() {
        return videoSize;
      }

      public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
      }


      @Override
      public int getItemViewType() {
        return HomeVHolderFactory.type_inner_video;
      }
      private String mName;
      private String mCoverUrl;
      private String createTime;

      public void setItemName(String name) {
        mName = name;
      }

      public String getName() {
        return mName;
      }

      public void setCoverUrl(String url) {
        mCoverUrl = url;
      }

      public String getCoverUrl() {
        return mCoverUrl;
      }

      public void setCreateTime(String time) {
        createTime = time;
      }

      public String getCreateTime() {
        return createTime;
      }
    }
  }

  /**
   * Creation-record section. Like HomeStudyItem, it exposes its live inner list and an optional
   * callback.
   */
  public static class HomeEditItem implements IListInterface.IVHMultiType {
    List<InnerItemEdit> innerItemEdits = new ArrayList<>();

    public List<InnerItemEdit> getInnerItemEdits() {
      return innerItemEdits;
    }

    String editItemTitle = "创作记录";

    public String getEditItemTitle() {
      return editItemTitle;
    }

    @Override
    public int getItemViewType() {
      return HomeVHolderFactory.type_edit;
    }

    private HomeVHolderFactory.IVHolderNotifyCallback mNotifyCallback;

    public void notifyCallback(HomeVHolderFactory.IVHolderNotifyCallback callback) {
      this.mNotifyCallback = callback;
    }

    public HomeVHolderFactory.IVHolderNotifyCallback getNotifyCallback() {
      return mNotifyCallback;
    }



    /**
     * One saved edit. Its identifier is stored by setUid and read back by getUuIdStr.
     */
    public static class InnerItemEdit implements IListInterface.IVHInnerMultiType {
      String editVideoPath;

      public String getEditVideoPath() {
        return editVideoPath;
      }

      public void setEditVideoPath(String editVideoPath) {
        this.editVideoPath = editVideoPath;
      }

      long saveTime;
      String editTitle;
      String editDate;
      String editSize;

      private String uuIdStr; // 需要许区分唯一标识

      public void setUid(String id) {
        uuIdStr = id;
      }

      public String getUuIdStr() {
        return uuIdStr;
      }

      public String getEditTitle() {
        return editTitle;
      }

      public void setEditTitle(String editTitle) {
        this.editTitle = editTitle;
      }

      public String getEditDate() {
        return editDate;
      }

      public void setEditDate(String editDate) {
        this.editDate = editDate;
      }

      public String getEditSize() {
        return editSize;
      }

      public void setEditSize(String editSize) {
        this.editSize = editSize;
      }


      @Override
      public int getItemViewType() {
        return HomeVHolderFactory.type_inner_edit;
      }


      /**
       * Null or empty text gives 0. Anything else goes to Long.parseLong, so text that is not a
       * plain decimal long, such as "12a" or " 12", throws NumberFormatException and leaves
       * saveTime unchanged. For example, "42" stores 42.
       */
      public void setSaveTime(String time) {
        if (time == null || time.isEmpty()) {
          saveTime = 0;
        } else {
          saveTime = Long.parseLong(time);
        }

      }

      public long getSaveTime() {
        return saveTime;
      }

      /**
       * Lists only the path, title, date and size; saveTime and the identifier are left out.
       */
      @Override
      public String toString() {
        return "InnerItemEdit{" +
        "editVideoPath='" + editVideoPath + '\'' +
        ", editTitle='" + editTitle + '\'' +
        ", editDate='" + editDate + '\'' +
        ", editSize='" + editSize + '\'' +
        '}';
      }
    }


  }
}
