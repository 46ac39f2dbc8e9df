// Plain stand-in for the Douyin open SDK authorization request and response.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    /** Type of an authorization response. */
    public static final int TYPE_RESPONSE = 2;

    public static class Request extends BaseReq {
        /** Comma-separated permissions asked for. */
        public String scope;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
