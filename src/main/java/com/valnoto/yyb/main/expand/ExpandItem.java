/*
 * Describes one expand module tile, or a group title when only the name is set, and can travel in
 * a Parcel. The image setters turn non-empty paths into absolute URLs through CommonUtils, while
 * the Parcel constructor assigns fields directly, so restored URLs do not pass through that
 * conversion again. Fields are written and read in one fixed order: id, name, remarks, createDate,
 * updateDate, bgkImg, moduleId, thumbImg.
 */
package com.valnoto.yyb.main.expand;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

/**
 * 扩展项
 */
public class ExpandItem implements Parcelable {
    private String bgkImg;//背景图
    private long createDate;//创建时间
    private String id;//ID
    private String name;//微课堂名称
    private String remarks;//备注
    private String thumbImg;//缩略图
    private long updateDate;//更改时间

    protected ExpandItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        remarks = in.readString();
        createDate = in.readLong();
        updateDate = in.readLong();
        bgkImg = in.readString();
        moduleId = in.readString();
        thumbImg = in.readString();
    }

    /**
     * Read by ExpandFragment to pick the activity a tap opens. Title rows built by ExpandPresenter
     * leave it null.
     */
    private String moduleId;


    public static final Creator<ExpandItem> CREATOR = new Creator<ExpandItem>() {
        @Override
        public ExpandItem createFromParcel(Parcel in) {
            return new ExpandItem(in);
        }

        @Override
        public ExpandItem[] newArray(int size) {
            return new ExpandItem[size];
        }
    };

    public ExpandItem() {

    }


    public String getBgkImg() {
        return bgkImg;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setBgkImg(String bgkImg) {
        // A null or empty path is ignored and the current value stays in place, which is null on a
        // new item.
        if (!TextUtils.isEmpty(bgkImg)){
            this.bgkImg = CommonUtils.toAbsoluteUrl(bgkImg);
        }
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setThumbImg(String thumbImg) {
        // Follows the same rule as setBgkImg: only non-empty paths are stored, after conversion to
        // absolute URLs. ExpandAdapter loads the stored value as the tile image.
        if (!TextUtils.isEmpty(thumbImg)){
            this.thumbImg = CommonUtils.toAbsoluteUrl(thumbImg);
        }
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(remarks);
        parcel.writeLong(createDate);
        parcel.writeLong(updateDate);
        parcel.writeString(bgkImg);
        parcel.writeString(moduleId);
        parcel.writeString(thumbImg);
    }
}
