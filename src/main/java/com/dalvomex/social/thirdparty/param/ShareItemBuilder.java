/*
 * Collects share fields through chained setters, each of which stores one value and returns the
 * builder. createShareItem then passes them all to the nine-argument ShareItem constructor. Unset
 * fields stay null and the timeline flag stays false. A later call to the same setter replaces the
 * earlier value.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;

public class ShareItemBuilder {

    private String text;
    private String imagePath;
    private String imageUrl;
    private String description;
    private String videoUrl;
    private String musicUrl;
    private String actionUrl;
    private Bitmap bitmap;
    private boolean isTimeLine;


    public ShareItemBuilder shareTimeLine(boolean isTimeLine) {
        this.isTimeLine = isTimeLine;
        return this;
    }

    public ShareItemBuilder text(String text) {
        this.text = text;
        return this;
    }


    public ShareItemBuilder imagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ShareItemBuilder imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareItemBuilder description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Sets videoUrl despite its spelling; callers must use this exact name.
     */
    public ShareItemBuilder vdeoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    /**
     * The value lands in musicUrl, which the platform items read as their music address.
     */
    public ShareItemBuilder audioUrl(String musicUrl) {
        this.musicUrl = musicUrl;
        return this;
    }

    public ShareItemBuilder actionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
        return this;
    }

    public ShareItemBuilder bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * Each call makes a new item from the current values, so one builder can produce several
     * items. The result is a plain ShareItem.
     */
    public ShareItem createShareItem(){
        return new ShareItem(text,imagePath,imageUrl,description,videoUrl,musicUrl,actionUrl,bitmap,isTimeLine);
    }
}
