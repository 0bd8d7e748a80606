/*
 * Holds one product for both list and detail use: list screens read the summary fields, and detail
 * screens add the image, brand, school time and two tag lists. Every field is a wrapper or a
 * reference and can be null.
 */
package com.cydaria.xiaoketang.model;

import java.util.List;

/**
 * 产品：列表项和详情共用
 */
public class Product {

    private Long productId;
    private String title;
    private String logo;
    private String description;
    /**
     * 总额，单位元
     */
    private Integer totalAmount;
    /**
     * 已领取人数
     */
    private Integer applyCount;
    /**
     * 2 表示当前用户已领取
     */
    private Integer status;
    private String detailImageUrl;
    private String brandFeature;
    private String schoolTime;
    /**
     * 详情页图标标签
     */
    private List<Tags> detailImageTagsList;
    /**
     * 详情页表格行
     */
    private List<Tags> detailTagsList;

    public Long getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public Integer getApplyCount() {
        return applyCount;
    }

    /**
     * Compare with Integer.valueOf(2).equals(getStatus()); writing getStatus() == 2 unboxes a null
     * status and throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public String getBrandFeature() {
        return brandFeature;
    }

    public String getSchoolTime() {
        return schoolTime;
    }

    /**
     * Null when the detail data did not include it, so check for null before iterating.
     */
    public List<Tags> getDetailImageTagsList() {
        return detailImageTagsList;
    }

    public List<Tags> getDetailTagsList() {
        return detailTagsList;
    }
}
