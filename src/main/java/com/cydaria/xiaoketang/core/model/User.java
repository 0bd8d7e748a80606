/*
 * Server-sent user fields; only name, gender and avatar have setters, so userId and bindAlias
 * change only when a new User is read, and every field is an object type that may be null.
 */
package com.cydaria.xiaoketang.core.model;

/**
 * The logged-in user, as the server sends it in loginToken.user and user.
 */
public class User {

    private Long userId;
    private String name;
    private Integer gender;
    private String avatar;
    private String bindAlias;

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBindAlias() {
        return bindAlias;
    }
}
