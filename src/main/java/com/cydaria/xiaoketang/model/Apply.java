/*
 * Holds one claimed product record with its id, name, logo and description, all read through
 * getters; the Long id is null when absent.
 */
package com.cydaria.xiaoketang.model;

/**
 * 申请记录：用户领取过的产品
 */
public class Apply {

    private Long productId;
    private String productName;
    private String productLogo;
    private String productDescription;

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
