/*
 * Parcelable model for one directory entry, filled by fastjson from the module-themes response and
 * passed between Android components through a Parcel. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them. The only setter with logic turns a non-empty
 * background image path into an absolute URL.
 */
package com.valnoto.yyb.expand.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class ExpandDirectoryItem implements Parcelable {

    private String id;
    private String name;
    private String subName;
    private int size;
    private int playTimes;        //播放次数
    private String bgkImg;        //栏目列表背景图
    private long createDate;
    private long updateDate;
    private String moduleId;
    private int entryNum;

    public ExpandDirectoryItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; adding or reordering a field in one place
     * without the other shifts every later value. This path assigns bgkImg directly, so it keeps
     * the already converted URL instead of running it through setBgkImg again.
     */
    protected ExpandDirectoryItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        subName = in.readString();
        size = in.readInt();
        playTimes = in.readInt();
        bgkImg = in.readString();
        createDate = in.readLong();
        updateDate = in.readLong();
        moduleId = in.readString();
        entryNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(subName);
        dest.writeInt(size);
        dest.writeInt(playTimes);
        dest.writeString(bgkImg);
        dest.writeLong(createDate);
        dest.writeLong(updateDate);
        dest.writeString(moduleId);
        dest.writeInt(entryNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<ExpandDirectoryItem> CREATOR = new Creator<ExpandDirectoryItem>() {
        @Override
        public ExpandDirectoryItem createFromParcel(Parcel in) {
            return new ExpandDirectoryItem(in);
        }

        @Override
        public ExpandDirectoryItem[] newArray(int size) {
            return new ExpandDirectoryItem[size];
        }
    };

    public String getBgkImg() {
        return bgkImg;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getEntryNum() {
        return entryNum;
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

    public int getPlayTimes() {
        return playTimes;
    }

    public int getSize() {
        return size;
    }

    public String getSubName() {
        return subName;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * A null or empty value is ignored and the previous image kept. Any other value is stored
     * after CommonUtils.toAbsoluteUrl, and fastjson calls setters during parsing, so parsed items
     * hold the converted URL.
     */
    public void setBgkImg(String bgkImg) {
        if (!TextUtils.isEmpty(bgkImg)) {
            this.bgkImg = CommonUtils.toAbsoluteUrl(bgkImg);
        }
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setEntryNum(int entryNum) {
        this.entryNum = entryNum;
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

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
