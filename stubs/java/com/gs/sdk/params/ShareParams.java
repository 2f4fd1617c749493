/*
 * A plain holder of nine share fields, each a string with a getter and setter; nothing is checked
 * or defaulted, so any field left unset reads as null.
 */
package com.gs.sdk.params;

/**
 * Stand-in for the maker's framework class ShareParams; what the game shares. shareType is
 * "wxFriend" or "wxTimeline" for WeChat; callType is "api" or "view" (set by the SDK); imagePath
 * and linkThumb are local file paths.
 */
public class ShareParams {

    private String shareType;
    private String contentUrl;
    private String imagePath;
    private String title;
    private String description;
    private String linkThumb;
    private String extension;
    private String callType;
    private String videoPath;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkThumb() {
        return linkThumb;
    }

    public void setLinkThumb(String linkThumb) {
        this.linkThumb = linkThumb;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
