/*
 * Parcelable record for one play entry: id, name, remark, length, play count and cover image URL.
 * The Parcel constructor and writeToParcel handle the same six fields in the same order, and
 * CREATOR rebuilds instances from a Parcel. setCoverImage turns the given path into an absolute
 * URL through CommonUtils.
 */
package com.valnoto.yyb.expand.expandPlay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class ExpandPlayItem implements Parcelable {
    private String id;
    private String name;
    private String remark;
    private int length;
    private int playNum;
    private String coverImage;

    public ExpandPlayItem() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Adding or reordering a field
     * on one side only would shift every value after it.
     */
    protected ExpandPlayItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        remark = in.readString();
        length = in.readInt();
        playNum = in.readInt();
        coverImage = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public int getLength() {
        return length;
    }

    public int getPlayNum() {
        return playNum;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setCoverImage(String coverImage) {
        // Null or empty input is ignored, so any earlier cover URL is kept rather than cleared.
        if (!TextUtils.isEmpty(coverImage)) {
            this.coverImage = CommonUtils.toAbsoluteUrl(coverImage);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeInt(length);
        dest.writeInt(playNum);
        dest.writeString(coverImage);
    }

    public static final Creator<ExpandPlayItem> CREATOR = new Creator<ExpandPlayItem>() {
        @Override
        public ExpandPlayItem createFromParcel(Parcel in) {
            return new ExpandPlayItem(in);
        }

        @Override
        public ExpandPlayItem[] newArray(int size) {
            return new ExpandPlayItem[size];
        }
    };
}
