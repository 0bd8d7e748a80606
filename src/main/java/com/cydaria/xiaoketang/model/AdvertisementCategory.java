/*
 * Groups advertisements under a category name and image; the list is never created here, so it is
 * null unless filled in.
 */
package com.cydaria.xiaoketang.model;

import java.util.List;

/**
 * 福利分类：名称、推荐角标图片和该分类下的福利
 */
public class AdvertisementCategory {

    private String name;
    private String image;
    private List<Advertisement> advertisements;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }
}
