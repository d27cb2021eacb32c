/*
 * Holds the state common to one downloadable resource: identity, remote address, local save path,
 * FileDownloader status, download id and progress, and flags for update and purchase. The
 * presenter fills saveFilePath, sqlId, needUpdate and needBuy after a list loads, and its download
 * code reads filePath, suffix, status and download id. Fields cross Android Parcels in a fixed
 * order shared by the Parcel constructor and writeToParcel, which subclasses extend by calling
 * super first.
 */
package com.valnoto.yyb.book.download.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DownLoadPubItem implements Parcelable {

    private String id = "";
    private String icon = "";
    private String suffix = "";
    /**
     * Empty means no local copy; the presenter sets it only when the file or folder exists on
     * disk.
     */
    private String saveFilePath = "";
    private int downLoadStatus = 0;
    private String msg = "";
    /**
     * Starts at -1; the presenter passes it to FileDownloader's pause for running tasks.
     */
    private int downLoadId = -1;
    private int downLoadProgress = 0;
    private double size;
    private String filePath = "";
    private boolean isSendEmail = false;
    private String updateTime = "";
    /**
     * Row id of the matching update-time record; -1 means none, the value deleteUpdateInfo skips.
     */
    private int sqlId = -1;
    private boolean isNeedUpdate = false;
    private boolean isNeedBuy = false;

    public boolean isSendEmail() {
        return isSendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        isSendEmail = sendEmail;
    }


    public int getDownLoadId() {
        return downLoadId;
    }

    public int getDownLoadProgress() {
        return downLoadProgress;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public double getSize() {
        return size;
    }

    public int getSqlId() {
        return sqlId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public boolean isNeedBuy() {
        return isNeedBuy;
    }

    public void setDownLoadId(int downLoadId) {
        this.downLoadId = downLoadId;
    }

    public void setDownLoadProgress(int downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public void setFilePath(String filePath) {
        // Empty or null input leaves filePath and suffix unchanged. Otherwise the storage host is
        // prefixed, and the suffix is cut from the last dot of the relative path, so
        // "audio/u1.mp3" gives ".mp3". The path must contain a dot: without one lastIndexOf gives
        // -1 and substring throws.
        if (!TextUtils.isEmpty(filePath)) {
            this.filePath = "http://storage-bucket.example/" + filePath;
            setSuffix(filePath.substring(filePath.lastIndexOf(".")));
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNeedBuy(boolean needBuy) {
        isNeedBuy = needBuy;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setSqlId(int sqlId) {
        this.sqlId = sqlId;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public DownLoadPubItem() {

    }


    protected DownLoadPubItem(Parcel in) {
        // Must read in exactly the order writeToParcel writes; booleans travel as one byte each,
        // nonzero meaning true.
        id = in.readString();
        icon = in.readString();
        suffix = in.readString();
        saveFilePath = in.readString();
        downLoadStatus = in.readInt();
        msg = in.readString();
        downLoadId = in.readInt();
        downLoadProgress = in.readInt();
        size = in.readDouble();
        filePath = in.readString();
        isSendEmail = in.readByte() != 0;
        updateTime = in.readString();
        sqlId = in.readInt();
        isNeedUpdate = in.readByte() != 0;
        isNeedBuy = in.readByte() != 0;
    }

    public static final Creator<DownLoadPubItem> CREATOR = new Creator<DownLoadPubItem>() {
        @Override
        public DownLoadPubItem createFromParcel(Parcel in) {
            return new DownLoadPubItem(in);
        }

        @Override
        public DownLoadPubItem[] newArray(int size) {
            return new DownLoadPubItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(suffix);
        dest.writeString(saveFilePath);
        dest.writeInt(downLoadStatus);
        dest.writeString(msg);
        dest.writeInt(downLoadId);
        dest.writeInt(downLoadProgress);
        dest.writeDouble(size);
        dest.writeString(filePath);
        dest.writeByte((byte) (isSendEmail ? 1 : 0));
        dest.writeString(updateTime);
        dest.writeInt(sqlId);
        dest.writeByte((byte) (isNeedUpdate ? 1 : 0));
        dest.writeByte((byte) (isNeedBuy ? 1 : 0));
    }
}
