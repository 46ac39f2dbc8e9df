/*
 * One entry of ConfigVo's descList from the reply JSON: a function id with its tip text, which
 * read 0 and null when missing.
 */
package com.dranero.yyjj.config.vo;

/**
 * Tip text of one editor function.
 */
public class FunctionDesc {

    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
