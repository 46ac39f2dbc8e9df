/*
 * Data for the "/app/share" reply as InviteActivity uses it: invitation is the code shown and
 * copied, images are the background URLs, one poster page each, and appShareImage is passed to
 * InviteAdapter as the QR image URL on every page.
 */
package com.dranero.yyjj.ui.sub.invite;

import java.util.List;

public class InviteVo {
    private String appShareImage;
    private List<String> images;
    private String invitation;
    private String shareImage;

    public String getAppShareImage() {
        return appShareImage;
    }

    public void setAppShareImage(String appShareImage) {
        this.appShareImage = appShareImage;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getInvitation() {
        return invitation;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }
}
