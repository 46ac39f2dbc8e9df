/*
 * Describes one card the user has bound. It has two identifiers: an int id and a String cardId.
 * Alongside them are a name, an icon, an integer cardType and a cardCode. No accessor checks or
 * changes its value, and the int fields default to 0 when never set.
 */
package com.dranero.yyjj.ui.sub.charge.pay.vo;

/**
 * A bank card the user has bound; cardType 2 is a credit card.
 */
public class PayBindedCard {

    /**
     * Numeric id, separate from the String cardId below; each field is read and written on its
     * own.
     */
    private int id;
    private String cardId;
    private String cardName;
    private String icon;
    private int cardType;
    private String cardCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }
}
