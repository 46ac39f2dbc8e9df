/*
 * Holds the server's reply as public fields with matching getters and setters: an integer result
 * code, a message text and a payload whose type T the caller chooses.
 */
package com.dranero.yyjj.net.result;

/**
 * Server envelope {resultCode, msg, obj}.
 */
public class HttpResult<T> {

    public int resultCode;
    public String msg;
    public T obj;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
