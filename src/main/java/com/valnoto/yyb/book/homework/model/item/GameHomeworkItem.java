/*
 * A Parcelable game homework entry that adds a subject count, a local save path, a listen count,
 * an items string and a sub name to the base item. Like the click-read item, it redeclares unitId
 * and unitName with overriding accessors, while the base copies are still parcelled first through
 * super. writeToParcel and the Parcel constructor list their fields in the same order, and that
 * shared order is the parcel format.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class GameHomeworkItem extends BaseHomeworkItem implements Parcelable {
    private String unitId = "";//单元id
    private String unitName = "";//单元名称
    private int subjectCount = 0;
    private String saveFilePath = "";//本地保存路径
    /**
     * Exposed through getListenTimes and setListenTimes, without the m prefix.
     */
    private int mListenTimes = 0;
    /**
     * items and subName have no default and remain null until set.
     */
    private String items;
    private String subName;

    public GameHomeworkItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.unitId);
        dest.writeString(this.unitName);
        dest.writeInt(this.subjectCount);
        dest.writeString(this.saveFilePath);
        // items, a string, comes before mListenTimes, an int, on both the write and the read side.
        // Swapping the pair on one side only would misread both values and every field after them.
        dest.writeString(this.items);
        dest.writeInt(this.mListenTimes);
        dest.writeString(this.subName);
    }

    /**
     * Reads the base fields through super(in), then this class's seven fields in the order
     * writeToParcel uses.
     */
    protected GameHomeworkItem(Parcel in) {
        super(in);
        this.unitId = in.readString();
        this.unitName = in.readString();
        this.subjectCount = in.readInt();
        this.saveFilePath = in.readString();
        this.items = in.readString();
        this.mListenTimes = in.readInt();
        this.subName = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItems() {
        return items;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public int getListenTimes() {
        return mListenTimes;
    }

    /**
     * Returns the hidden copy declared here; the base class's unitId is reached only through
     * parcelling.
     */
    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    public void setItems(String items) {
        this.items = items;
    }

    /**
     * Builds instances through this class's Parcel constructor, so game-specific fields survive
     * unparcelling.
     */
    public static final Creator<GameHomeworkItem> CREATOR = new Creator<GameHomeworkItem>() {
        @Override
        public GameHomeworkItem createFromParcel(Parcel source) {
            return new GameHomeworkItem(source);
        }

        @Override
        public GameHomeworkItem[] newArray(int size) {
            return new GameHomeworkItem[size];
        }
    };

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setListenTimes(int mListenTimes) {
        this.mListenTimes = mListenTimes;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

}
