/*
 * Holds the UserBean of one login, fixed at construction.
 */
package com.melleria.sdk.bean;

public class LoginBean {
    private final UserBean userBean;

    public LoginBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }
}
