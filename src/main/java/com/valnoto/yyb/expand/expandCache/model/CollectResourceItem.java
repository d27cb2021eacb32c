/*
 * Holds eight string fields of a collected resource and moves them through an Android Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so any added
 * or reordered field must change both. Only setBgkImg transforms its input, passing it through
 * CommonUtils.toAbsoluteUrl.
 */
package com.valnoto.yyb.expand.expandCache.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class CollectResourceItem implements Parcelable {

    private String id;
    private String createDate;
    private String updateDate;
    private String name;
    private String subName;
    private String bgkImg;
    private String themeId;
    private String videoPath;

    public CollectResourceItem(){
    }

    /**
     * The read order must match writeToParcel: id, createDate, updateDate, name, subName, bgkImg,
     * themeId, videoPath.
     */
    protected CollectResourceItem(Parcel in) {
        id = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        name = in.readString();
        subName = in.readString();
        bgkImg = in.readString();
        themeId = in.readString();
        videoPath = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<CollectResourceItem> CREATOR = new Creator<CollectResourceItem>() {
        @Override
        public CollectResourceItem createFromParcel(Parcel in) {
            return new CollectResourceItem(in);
        }

        @Override
        public CollectResourceItem[] newArray(int size) {
            return new CollectResourceItem[size];
        }
    };

    public String getBgkImg() {
        return bgkImg;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Null or empty input leaves the previous value unchanged instead of clearing it. A value read
     * from a Parcel bypasses this conversion and is stored as read.
     */
    public void setBgkImg(String bgkImg) {
        if(!TextUtils.isEmpty(bgkImg)) {
            this.bgkImg = CommonUtils.toAbsoluteUrl(bgkImg);
        }
    }

    public void setCreateDate(String pCreateDate) {
        this.createDate = pCreateDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(name);
        dest.writeString(subName);
        dest.writeString(bgkImg);
        dest.writeString(themeId);
        dest.writeString(videoPath);
    }
}
