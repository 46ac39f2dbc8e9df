package com.zentazo.edit_platform.net;

/**
 * The editor envelope without its payload, for bodies whose obj does not fit the expected type.
 */
public class FailEditResult {
    public String msg;
    public int resultCode;
}
