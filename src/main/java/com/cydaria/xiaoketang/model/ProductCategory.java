/*
 * Holds a category's id, display name and image; the boxed id is null when absent, so check before
 * unboxing.
 */
package com.cydaria.xiaoketang.model;

/**
 * 产品分类
 */
public class ProductCategory {

    private Long productCategoryId;
    private String name;
    private String image;

    public Long getProductCategoryId() {
        return productCategoryId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
