/*
 * Pieces of the privacy text, joined in order: preContent, the link, the optional appendContent,
 * then behindContent. appendUrl belongs to appendContent, so the two are set together when an
 * extra link is shown.
 */
package com.fenletix.supremesdk.model;

/**
 * 隐私协议文案：preContent + 协议链接（可追加 appendContent）+ behindContent
 */
public class PrivacyContentModel {
    /**
     * 来源页面，用于打点
     */
    private String fromPage;
    private String preContent;
    private boolean preContentClickable;
    /**
     * Null when there is no extra link; appendUrl is then unused for display.
     */
    private String appendContent;
    private String appendUrl;
    private String behindContent;

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getPreContent() {
        return preContent;
    }

    public void setPreContent(String preContent) {
        this.preContent = preContent;
    }

    public boolean isPreContentClickable() {
        return preContentClickable;
    }

    public String getAppendContent() {
        return appendContent;
    }

    public void setAppendContent(String appendContent) {
        this.appendContent = appendContent;
    }

    public String getAppendUrl() {
        return appendUrl;
    }

    public void setAppendUrl(String appendUrl) {
        this.appendUrl = appendUrl;
    }

    public String getBehindContent() {
        return behindContent;
    }

    public void setBehindContent(String behindContent) {
        this.behindContent = behindContent;
    }
}
