// Plain stand-in for the Douyin open SDK response base.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {

    /** 0 is success. */
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
