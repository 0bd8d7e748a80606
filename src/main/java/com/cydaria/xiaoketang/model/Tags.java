/*
 * Shared by two detail lists: fields a list does not use simply stay null, and times and amount
 * are kept as strings, not numbers.
 */
package com.cydaria.xiaoketang.model;

/**
 * 产品标签：图标标签用 name、image；详情表格行用 name、times、amount
 */
public class Tags {

    private String name;
    private String image;
    private String times;
    private String amount;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getTimes() {
        return times;
    }

    public String getAmount() {
        return amount;
    }
}
