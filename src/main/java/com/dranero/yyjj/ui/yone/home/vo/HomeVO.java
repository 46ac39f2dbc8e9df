/*
 * Models one home-list entry that holds one of four item kinds, picked by which constructor is
 * used. getType checks the four item fields in a fixed order and returns the matching code, so
 * callers can branch on the kind and then call the matching getter. The nested classes are plain
 * holders for each kind. HomeFunItem is static, while the title, video and edit items are inner
 * classes and need an existing HomeVO instance to be created.
 */
package com.dranero.yyjj.ui.yone.home.vo;

public class HomeVO {


    /**
     * Kind codes returned by getType. type_func is 0, and -1 stands for an entry with no item.
     */
    public static int type_title = 0x01;

    public static int type_video = 0x02;

    public static int type_edit = 0x03;

    public static int type_func = 0x00;

    HomeFunItem funItem;

    /**
     * Checks funItem, then titleItem, videoItem and editItem, and returns the code of the first
     * non-null one. Each constructor sets only one field, so normally only one matches; if
     * same-package code sets more, the earlier check wins. A constructor given null leaves every
     * field null, and the result is -1.
     */
    public int getType(){
        if(funItem != null){
            return type_func;
        }

        if(titleItem != null){
            return type_title;
        }

        if(videoItem != null){
            return type_video;
        }

        if(editItem != null){

            return type_edit;
        }

        return -1;
    }


    /**
     * Each constructor fills a single item field and leaves the other three null.
     */
    public HomeVO(HomeEditItem editItem){
        this.editItem = editItem;
    }


    public HomeVO(HomeFunItem item){
      this.funItem = item;
    }

    HomeEditItem editItem;
    public HomeVO(HomeVideoItem videoItem){
        this.videoItem = videoItem;
    }

    public HomeVO(HomeTitleItem titleItem){
        this.titleItem = titleItem;
    }

    HomeVideoItem videoItem;

    public HomeEditItem getEditItem() {
        return editItem;
    }

    public HomeFunItem getFunItem(){
      return funItem;
    }

    HomeTitleItem titleItem;

    public HomeVideoItem getVideoItem(){
        return videoItem;
    }

    public HomeTitleItem getTitleItem(){
        return titleItem;
    }


    public static class HomeFunItem{

        /**
         * Both ints are set only by the constructor and have no setters, so an item is fixed once
         * built.
         */
        int homeThemeTxt,homeThemeContent;



        boolean isLock;
        public HomeFunItem(int themeTxt,int contentText,boolean isLock){
            homeThemeTxt = themeTxt;
            homeThemeContent = contentText;

            this.isLock = isLock;
        }

        public int getHomeThemeTxt(){
            return homeThemeTxt;
        }

        public int getHomeThemeContent(){
            return homeThemeContent;
        }

        public boolean isLock() {
            return isLock;
        }
    }

    /**
     * Non-static inner class: creating one needs an enclosing HomeVO, written as vo.new
     * HomeTitleItem(...).
     */
    public class HomeTitleItem{

        String title,moreTxt;
        public HomeTitleItem(String title,String moreTxt){
            this.title  = title;
            this.moreTxt = moreTxt;
        }
        public String getTitle(){
            return title;
        }
        public String getMoreTxt(){
            return moreTxt;
        }
    }


    /**
     * Fields start at null and 0 until the setters are called.
     */
    public class HomeVideoItem{
        String videoUrl;
        long videoDuration;
        long videoSize;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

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
    }

    public class HomeEditItem{
        String editVideoPath;
        String editTitle;
        String editDate;
        String editSize;

        public String getEditVideoPath() {
            return editVideoPath;
        }

        public void setEditVideoPath(String editVideoPath) {
            this.editVideoPath = editVideoPath;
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
    }
}
