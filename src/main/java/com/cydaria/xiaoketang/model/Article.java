/*
 * Holds one article for display: title, description, image, link and publish time, all strings
 * read through getters; publishTime stays as text and is not parsed here.
 */
package com.cydaria.xiaoketang.model;

/**
 * 文章
 */
public class Article {

    private String title;
    private String description;
    private String imageUrl;
    /**
     * 点击后交给 UI 总线打开的链接
     */
    private String link;
    private String publishTime;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
