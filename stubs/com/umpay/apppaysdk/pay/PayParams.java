// Plain stand-in for the UMPay cashier parameter names.
package com.umpay.apppaysdk.pay;

public enum PayParams {
    MER_ID("merId"),
    APP_ID("appId"),
    PAY_TYPE("payType"),
    TIMESTAMP("timestamp"),
    TRADE_NO("tradeNo"),
    PAY_SCHEMA("paySchema"),
    MINI_APP_ID("miniAppId"),
    PATH("path"),
    GH_ORIGINAL_ID("ghOriginalId"),
    RETURN_TYPE("returnType"),
    RETURN_URL("returnUrl"),
    Amount("amount"),
    GoodsInfo("goodsInfo");

    private final String key;

    PayParams(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
