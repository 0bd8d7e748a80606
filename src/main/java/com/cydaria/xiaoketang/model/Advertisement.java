/*
 * Holds one advertisement entry, read through getters only; the class itself never assigns a
 * field, and wrapper types such as Long and Integer stay null when a value is missing.
 */
package com.cydaria.xiaoketang.model;

/**
 * 广告：横幅、弹窗、角标、福利列表项都用这个实体
 */
public class Advertisement {

    private Long advertisementId;
    /**
     * 标题与副标题（福利列表项显示为名称与时间）
     */
    private String title;
    private String subTitle;
    private String imageUrl;
    /**
     * 点击后交给 UI 总线打开的链接
     */
    private String link;
    private String buttonName;
    /**
     * 参与人数
     */
    private Integer count;
    /**
     * 弹窗方式："1" 每次启动一次，"2" 按 cycleTime 间隔，"3" 新广告才弹
     */
    private String showType;
    /**
     * 弹窗间隔，单位秒
     */
    private Long cycleTime;

    public Long getAdvertisementId() {
        return advertisementId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getButtonName() {
        return buttonName;
    }

    /**
     * Returns the boxed value as it is; unboxing a missing count throws NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    /**
     * A null-safe comparison reads like "2".equals(getShowType()).
     */
    public String getShowType() {
        return showType;
    }

    /**
     * The value is in seconds, so multiply by 1000 before comparing it with millisecond clocks.
     */
    public Long getCycleTime() {
        return cycleTime;
    }
}
