/*
 * Receives the Douyin open SDK's callback intent. onCreate hands the launching intent to the SDK,
 * which reports back through this handler. A successful authorization response posts its auth code
 * on the default EventBus, a failed one shows a toast with the granted permissions, and the
 * activity finishes in both cases. An intent the SDK can't handle shows a toast and finishes.
 */
package com.dranero.yyjj.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before handleIntent, which takes this activity as the handler
        // for the result.
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 2: 授权响应
        if (baseResp.getType() == 2) {
            // The cast relies on type 2 being an authorization response. Responses of any other
            // type are ignored and leave the activity open.
            Authorization.Response authResp = (Authorization.Response) baseResp;
            if (baseResp.isSuccess()){
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_DY_OPEN_BACK,authResp.authCode));
            }else {
                Toast.makeText(this,"授权失败"+authResp.grantedPermissions,Toast.LENGTH_LONG).show();
            }

            finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        //错误
        Toast.makeText(this,"跳转出错",Toast.LENGTH_LONG).show();
        finish();
    }
}
