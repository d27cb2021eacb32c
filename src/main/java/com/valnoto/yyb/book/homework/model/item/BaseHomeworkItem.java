/*
 * A Parcelable holder for the fields every homework item shares: unit id, unit name, a module id
 * and a name. Subclasses call the Parcel constructor and writeToParcel through super first, so
 * these four values always lead a subclass's parcel in this order.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseHomeworkItem implements Parcelable {
    /**
     * The strings default to "", so a default-constructed item returns empty text rather than
     * null; moudleId defaults to 0.
     */
    private String unitId = "";//单元id
    private String unitName = "";//单元名称
    private int moudleId;
    private String name = "";

    public BaseHomeworkItem() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: string, string, int, string.
     * A mismatch would misread every value that follows.
     */
    protected BaseHomeworkItem(Parcel in) {
        this.unitId = in.readString();
        this.unitName = in.readString();
        this.moudleId = in.readInt();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitId);
        dest.writeString(this.unitName);
        dest.writeInt(this.moudleId);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getMoudleId() {
        return moudleId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setMoudleId(int moudleId) {
        this.moudleId = moudleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always builds a plain BaseHomeworkItem, so each subclass defines its own CREATOR to restore
     * its extra fields.
     */
    public static final Creator<BaseHomeworkItem> CREATOR = new Creator<BaseHomeworkItem>() {
        @Override
        public BaseHomeworkItem createFromParcel(Parcel source) {
            return new BaseHomeworkItem(source);
        }

        @Override
        public BaseHomeworkItem[] newArray(int size) {
            return new BaseHomeworkItem[size];
        }
    };
}
