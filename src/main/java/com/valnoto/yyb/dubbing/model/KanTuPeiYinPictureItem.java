/*
 * Serializable bean for one picture in a dubbing set: its id, name, image file, system audio,
 * audio name, translation, sort order and read time. The repository fills a list of these with
 * fastjson from the "pictureList" field and hands that list to the view.
 */
package com.valnoto.yyb.dubbing.model;

import java.io.Serializable;

public class KanTuPeiYinPictureItem implements Serializable {
    private String audioName;
    private String pictureFile;
    private String pictureId;
    private String pictureName;
    private double readTime;
    private int sort;
    private String sysAudio;
    private String translate;

    public String getAudioName() {
        return this.audioName;
    }

    public String getPictureFile() {
        return this.pictureFile;
    }

    public String getPictureId() {
        return this.pictureId;
    }

    public String getPictureName() {
        return this.pictureName;
    }

    public double getReadTime() {
        return this.readTime;
    }

    public int getSort() {
        return this.sort;
    }

    public String getSysAudio() {
        return this.sysAudio;
    }

    public String getTranslate() {
        return this.translate;
    }

    public void setAudioName(String str) {
        this.audioName = str;
    }

    public void setPictureFile(String str) {
        this.pictureFile = str;
    }

    public void setPictureId(String str) {
        this.pictureId = str;
    }

    public void setPictureName(String str) {
        this.pictureName = str;
    }

    // stored scaled by 1000
    public void setReadTime(double d) {
        // For example, 2.5 is stored as 2500.0. getReadTime returns the scaled value, so copying
        // one item into another through getReadTime and setReadTime multiplies by 1000 a second
        // time.
        this.readTime = 1000.0d * d;
    }

    public void setSort(int i) {
        this.sort = i;
    }

    public void setSysAudio(String str) {
        this.sysAudio = str;
    }

    public void setTranslate(String str) {
        this.translate = str;
    }
}
