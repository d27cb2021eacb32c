/*
 * Video entry for the expand section. It extends DownLoadItem with dates, a subtitle, a background
 * image, a play count, a theme, a sort order, a source type and two video locations. The Parcel
 * constructor reads the parent's fields first through super(in), then its own fields in the order
 * writeToParcel writes them after super.writeToParcel. setVideoPath and setVideoSourcePath put
 * fixed server bases in front of the given path. getVideoPath falls back to the source path when
 * no video path is set.
 */
package com.valnoto.yyb.expand.expandPlay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.book.download.model.DownLoadItem;

public class ExpandVideoItem extends DownLoadItem {

    private long createDate;
    private long updateDate;
    private String subName;
    private String bgkImg;
    private int playTimes;
    private String videoPath;
    private String themeId;
    private boolean collectStatus;
    private int sort;
    private int resourceFrom;
    private String videoSourcePath;

    public ExpandVideoItem() {

    }

    /**
     * Field order must match writeToParcel exactly, including themeId before videoPath. The
     * boolean travels as one byte, where any non-zero value means true.
     */
    protected ExpandVideoItem(Parcel in) {
        super(in);
        createDate = in.readLong();
        updateDate = in.readLong();
        subName = in.readString();
        bgkImg = in.readString();
        playTimes = in.readInt();
        themeId = in.readString();
        videoPath = in.readString();
        collectStatus = in.readByte() != 0;
        sort = in.readInt();
        resourceFrom = in.readInt();
        videoSourcePath = in.readString();
    }

    public String getBgkImg() {
        return bgkImg;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public String getVideoPath() {
        // Example: if videoPath was never set and setVideoSourcePath got "/a.mp4", this returns
        // the source base followed by "/a.mp4". If neither setter got a non-empty value, it
        // returns null.
        return TextUtils.isEmpty(videoPath) ? getVideoSourcePath() : videoPath;
    }

    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public int getSort() {
        return sort;
    }

    public String getThemeId() {
        return themeId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public int getResourceFrom() {
        return resourceFrom;
    }

    public String getSubName() {
        return subName;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public void setBgkImg(String bgkImg) {
        // Empty input keeps the previous value. Otherwise the relative path is made absolute
        // through CommonUtils.
        if (!TextUtils.isEmpty(bgkImg)) {
            this.bgkImg = CommonUtils.toAbsoluteUrl(bgkImg);
        }
    }

    public void setVideoPath(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            // Stores the fixed video base plus the given path, so getVideoPath and parcels carry
            // the full URL. A value that is already a full URL would get the base added again.
            this.videoPath = "http://video-cdn.example/" + videoPath;
        }
    }

    public void setVideoSourcePath(String videoSourcePath) {
        if (!TextUtils.isEmpty(videoSourcePath)) {
            // The source base is joined with no slash added, so the given path needs to start with
            // one.
            this.videoSourcePath = "http://media-server.example:8088" + videoSourcePath;
        }
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setResourceFrom(int resourceFrom) {
        this.resourceFrom = resourceFrom;
    }

    public boolean isLocalPath() {
        // Checks the raw field, not getVideoPath. An item with only a source path therefore still
        // returns true.
        return TextUtils.isEmpty(videoPath);
    }


    /**
     * A CREATOR of its own is needed so that unparcelling produces ExpandVideoItem instead of the
     * parent type.
     */
    public static final Parcelable.Creator<ExpandVideoItem> CREATOR = new Parcelable.Creator<ExpandVideoItem>() {
        @Override
        public ExpandVideoItem createFromParcel(Parcel in) {
            return new ExpandVideoItem(in);
        }

        @Override
        public ExpandVideoItem[] newArray(int size) {
            return new ExpandVideoItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(createDate);
        dest.writeLong(updateDate);
        dest.writeString(subName);
        dest.writeString(bgkImg);
        dest.writeInt(playTimes);
        dest.writeString(themeId);
        dest.writeString(videoPath);
        dest.writeByte((byte) (collectStatus ? 1 : 0));
        dest.writeInt(sort);
        dest.writeInt(resourceFrom);
        dest.writeString(videoSourcePath);
    }
}
