// Plain stand-in for the Douyin open SDK API.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

public interface DouYinOpenApi {

    /** Passes a result intent to the handler; false when the intent holds no result. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    /** Asks for authorization; the answer comes to the app's douyinapi.DouYinEntryActivity. */
    boolean authorize(Authorization.Request request);
}
