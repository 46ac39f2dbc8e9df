// Plain stand-in for Umeng share SHARE_MEDIA: the platform named by the code.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
