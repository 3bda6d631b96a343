/*
 * A holder filled field by field: each setter stores its argument as given with no check, and
 * nothing requires any field to be set, so unset fields stay null, or 0 for apkSize.
 */
package com.qihoo.video.model;

/**
 * An app the server recommends for download.
 */
public class RecommendAppBean {

    private String appName;
    private String url;
    private String content;
    private String logoUrl;
    private String versionName;
    private String type;
    /**
     * A long, so a size past the int range fits; the unit is whatever the caller passes.
     */
    private long apkSize;
    private String packageName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
