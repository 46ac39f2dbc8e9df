/*
 * Holds one paid order: product name, amount and creation time, all Strings stored unchanged.
 * ChargeRecordAdapter shows them as title, time and the amount after a yuan sign.
 */
package com.dranero.yyjj.ui.sub.record.vo;

/**
 * One paid order: what was bought, the amount paid and when.
 */
public class RecordChargeVo {

    private String productName;
    private String rmb;
    private String createTime;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
