package com.dranero.yyjj.net.result;

/**
 * The envelope without its payload, for bodies whose obj does not fit the expected type.
 */
public class FailResult {
    public String msg;
    public int resultCode;
}
