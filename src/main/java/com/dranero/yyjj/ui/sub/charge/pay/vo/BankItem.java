/*
 * Describes one bindable bank: a display name, an icon reference, an integer credit flag and a
 * code String. The accessors store and return values unchanged. The flag defaults to 0 when never
 * set.
 */
package com.dranero.yyjj.ui.sub.charge.pay.vo;

/**
 * A bank that can be bound; isCredit 1 for its credit card.
 */
public class BankItem {

    private String name;
    private String icon;
    private int isCredit;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsCredit() {
        return isCredit;
    }

    public void setIsCredit(int isCredit) {
        this.isCredit = isCredit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
