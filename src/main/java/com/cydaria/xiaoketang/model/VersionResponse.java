/*
 * Carries the answer of the version check on top of CommonResult. version and minorVersion are
 * plain strings, so any ordering against the installed version must be worked out by the caller,
 * not here.
 */
package com.cydaria.xiaoketang.model;

import com.cydaria.xiaoketang.core.http.model.CommonResult;

/**
 * Answer of the version check: the latest version, the oldest version still allowed
 * (minorVersion), where to download and what changed.
 */
public class VersionResponse extends CommonResult {

    private String version;
    private String minorVersion;
    private String downloadUrl;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getMinorVersion() {
        return minorVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }
}
