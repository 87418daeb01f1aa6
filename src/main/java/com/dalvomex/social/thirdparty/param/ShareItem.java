/*
 * Holds the share fields common to every platform as public, mutable fields. The platform
 * subclasses copy these fields in, then read or overwrite them while building their own message
 * type in asMessage. The base asMessage returns null. The no-argument constructor, which subclass
 * constructors that take a prebuilt message reach implicitly, leaves every field null and
 * isTimeLine false.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;

import com.dalvomex.social.exception.MLException;

public class ShareItem<T> {

    public String text;
    public String imagePath;
    public String imageUrl;
    public String description;
    public String videoUrl;
    public String musicUrl;
    public String actionUrl;
    public Bitmap bitmap;
    public boolean isTimeLine;


    public ShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl, String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        this.text = text;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.description = description;
        this.videoUrl = videoUrl;
        this.musicUrl = musicUrl;
        this.actionUrl = actionUrl;
        this.bitmap = bitmap;
        this.isTimeLine = isTimeLine;
    }

    @Override
    public String toString() {
        return "ShareItem{" +
                "text='" + text + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", description='" + description + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", musicUrl='" + musicUrl + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", bitmap=" + bitmap +
                ", isTimeLine=" + isTimeLine +
                '}';
    }

    public ShareItem() {
        this(null, null, null, null, null, null, null, null, false);
    }


    public static ShareItemBuilder newBuilder() {
        return new ShareItemBuilder();
    }


    /**
     * Subclasses override this. A plain ShareItem from the builder or from copy gets null here
     * until it is wrapped in a platform subclass.
     */
    public T asMessage() throws MLException {
        return null;
    }

    /**
     * Always yields a plain ShareItem, even when called on a subclass, and both items refer to the
     * same Bitmap object.
     */
    public ShareItem copy() {
        return new ShareItem(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }
}
