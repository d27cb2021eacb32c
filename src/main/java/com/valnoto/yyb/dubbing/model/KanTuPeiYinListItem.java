/*
 * Describes one dubbing resource entry (cover, name, participant count, price, and purchase, free,
 * system-audio and competition flags) as a DownLoadPubItem subclass that Android components pass
 * through a Parcel. The Parcel constructor and writeToParcel work as a pair: the superclass state
 * goes first, then this class's fields in one fixed order, and CREATOR rebuilds instances through
 * that constructor. The setters store values directly, except setCoverImage, which turns a
 * relative path into a full address.
 */
package com.valnoto.yyb.dubbing.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.book.download.model.DownLoadPubItem;

public class KanTuPeiYinListItem extends DownLoadPubItem {
    /**
     * Required by the Parcelable contract: Android looks up this static field by name to unparcel
     * the type, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<KanTuPeiYinListItem> CREATOR = new Parcelable.Creator<KanTuPeiYinListItem>() {
        @Override
        public KanTuPeiYinListItem createFromParcel(Parcel source) {
            return new KanTuPeiYinListItem(source);
        }

        @Override
        public KanTuPeiYinListItem[] newArray(int size) {
            return new KanTuPeiYinListItem[size];
        }
    };
    private String coverImage;
    private String dubbingId;
    private String fileId;
    private boolean isBuy;
    private boolean isCompetition;
    private boolean isFree;
    private boolean isShowSysAudio;
    private String name;
    private double payMoney;
    private String remarks;
    private int userCount;

    public KanTuPeiYinListItem() {
        this.isBuy = false;
        this.isFree = false;
        this.isShowSysAudio = false;
        this.isCompetition = false;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, after super(in) has
     * consumed the parent's data. Reordering either side shifts every later read; for example,
     * name would then receive the dubbing id.
     */
    protected KanTuPeiYinListItem(Parcel in) {
        super(in);
        this.isBuy = false;
        this.isFree = false;
        this.isShowSysAudio = false;
        this.isCompetition = false;
        this.dubbingId = in.readString();
        this.name = in.readString();
        this.userCount = in.readInt();
        this.fileId = in.readString();
        this.coverImage = in.readString();
        this.remarks = in.readString();
        this.payMoney = in.readDouble();
        // Each boolean travels as a single byte, written as 1 for true and 0 for false; any
        // nonzero byte reads back as true.
        this.isBuy = in.readByte() != (byte) 0;
        this.isFree = in.readByte() != (byte) 0;
        this.isShowSysAudio = in.readByte() != (byte) 0;
        this.isCompetition = in.readByte() != (byte) 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public String getDubbingId() {
        return this.dubbingId;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getName() {
        return this.name;
    }

    public double getPayMoney() {
        return this.payMoney;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public int getUserCount() {
        return this.userCount;
    }

    public boolean isBuy() {
        return this.isBuy;
    }

    public boolean isCompetition() {
        return this.isCompetition;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public boolean isShowSysAudio() {
        return this.isShowSysAudio;
    }

    public void setBuy(boolean z) {
        this.isBuy = z;
    }

    public void setCompetition(boolean z) {
        this.isCompetition = z;
    }

    public void setCoverImage(String str) {
        // Empty or null input is skipped, so the field keeps its earlier value. Any other value is
        // appended to a fixed media-server base address, so callers must pass a path relative to
        // that server: a full URL would end up with the base address in front of it.
        if (!TextUtils.isEmpty(str)) {
            this.coverImage = "http://www.media-server.example:8088" + str;
        }
    }

    public void setDubbingId(String str) {
        this.dubbingId = str;
    }

    public void setFileId(String str) {
        this.fileId = str;
    }

    public void setFree(boolean z) {
        this.isFree = z;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPayMoney(double d) {
        this.payMoney = d;
    }

    public void setRemarks(String str) {
        this.remarks = str;
    }

    public void setShowSysAudio(boolean z) {
        this.isShowSysAudio = z;
    }

    public void setUserCount(int i) {
        this.userCount = i;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.dubbingId);
        dest.writeString(this.name);
        dest.writeInt(this.userCount);
        dest.writeString(this.fileId);
        dest.writeString(this.coverImage);
        dest.writeString(this.remarks);
        dest.writeDouble(this.payMoney);
        dest.writeByte((byte) (this.isBuy ? 1 : 0));
        dest.writeByte((byte) (this.isFree ? 1 : 0));
        dest.writeByte((byte) (this.isShowSysAudio ? 1 : 0));
        dest.writeByte((byte) (this.isCompetition ? 1 : 0));
    }
}
