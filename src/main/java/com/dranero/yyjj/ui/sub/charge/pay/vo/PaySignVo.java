package com.dranero.yyjj.ui.sub.charge.pay.vo;

/**
 * Answer of a card signing: the signing id used to confirm with the SMS code.
 */
public class PaySignVo {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
