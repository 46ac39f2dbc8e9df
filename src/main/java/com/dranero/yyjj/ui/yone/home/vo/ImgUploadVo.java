package com.dranero.yyjj.ui.yone.home.vo;

/**
 * Answer of the image upload for image-to-video: the url of the uploaded task image.
 */
public class ImgUploadVo {
    private String taskImgUrl;

    public String getTaskImgUrl() {
        return taskImgUrl;
    }

    public void setTaskImgUrl(String taskImgUrl) {
        this.taskImgUrl = taskImgUrl;
    }
}
