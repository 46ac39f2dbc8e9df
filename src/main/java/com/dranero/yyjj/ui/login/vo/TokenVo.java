package com.dranero.yyjj.ui.login.vo;

/**
 * Answer of a login: the session token.
 */
public class TokenVo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
