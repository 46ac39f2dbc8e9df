/*
 * Lists payment methods, each with an integer code in value.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

public enum PayType {

    ZFB(1),
    WX(2),
    BANK(3);

    public final int value;

    PayType(int value) {
        this.value = value;
    }
}
