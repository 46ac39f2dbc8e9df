package com.dranero.yyjj.ui.sub.charge.pay.vo;

/**
 * A payment channel: id 1 WeChat, 2 Alipay, 3 bank card.
 */
public class PayListItem {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
