/*
 * Pairs the login token string with its User; both are null unless filled in.
 */
package com.cydaria.xiaoketang.model;

import com.cydaria.xiaoketang.core.model.User;

/**
 * 登录结果：登录令牌和用户
 */
public class LoginToken {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
