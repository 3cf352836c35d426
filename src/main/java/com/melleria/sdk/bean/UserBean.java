/*
 * Pairs a user id with a token; the no-argument constructor leaves both null, and the class has no
 * setters.
 */
package com.melleria.sdk.bean;

public class UserBean {
    private String userId;
    private String token;

    public UserBean() {
    }

    public UserBean(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
