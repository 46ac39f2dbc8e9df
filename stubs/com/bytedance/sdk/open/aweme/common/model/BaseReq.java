// Plain stand-in for the Douyin open SDK request base.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
