/*
 * Lists payment sources; createOrder sends value as the source field.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

public enum PaySource {

    VIP(1),
    POINT(2),
    AGENT(3),
    WORD(4);

    public final int value;

    PaySource(int value) {
        this.value = value;
    }

}
