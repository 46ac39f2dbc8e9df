/*
 * Holds a description id, a text and a text index as public fields, set by the full constructor or
 * left at defaults.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

public class ReqTextTemp {
    public int descId;
    public String text;
    public long aiTextIndex;

    public ReqTextTemp(int descId, String text, long aiTextIndex) {
        this.descId = descId;
        this.text = text;
        this.aiTextIndex = aiTextIndex;
    }

    public ReqTextTemp() {
    }

}
