/*
 * Describes a listening exercise in a homework, with its unit, a listen count, an items String and
 * two counts. It overrides the unit accessors of BaseHomeworkItem so they use this class's own
 * unitId and unitName fields. writeToParcel writes the base part and then six fields, and the
 * parcel constructor reads them in that same order before CREATOR returns the object.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ListenExerciseHomeworkItem extends BaseHomeworkItem implements Parcelable {
    private String unitId = "";
    private String unitName = "";
    private int listenTimes = 0;
    /**
     * Unlike the other fields it has no default, so it stays null until setItems is called and is
     * parcelled as null.
     */
    private String items;
    private int subjectCount = 0;
    private int littleCount = 0;

    public ListenExerciseHomeworkItem() {
    }

    /**
     * Reads after super(in) in the order unitId, unitName, listenTimes, items, subjectCount,
     * littleCount, which must stay in step with writeToParcel.
     */
    protected ListenExerciseHomeworkItem(Parcel in) {
        super(in);
        unitId = in.readString();
        unitName = in.readString();
        listenTimes = in.readInt();
        items = in.readString();
        subjectCount = in.readInt();
        littleCount = in.readInt();
    }

    public static final Creator<ListenExerciseHomeworkItem> CREATOR = new Creator<ListenExerciseHomeworkItem>() {
        @Override
        public ListenExerciseHomeworkItem createFromParcel(Parcel in) {
            return new ListenExerciseHomeworkItem(in);
        }

        @Override
        public ListenExerciseHomeworkItem[] newArray(int size) {
            return new ListenExerciseHomeworkItem[size];
        }
    };

    /**
     * Returns this class's field, so any base-class code that calls getUnitId sees this value too.
     */
    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    @Override
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getListenTimes() {
        return listenTimes;
    }

    public String getItems() {
        return items;
    }

    public void setListenTimes(int listenTimes) {
        this.listenTimes = listenTimes;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public int getLittleCount() {
        return littleCount;
    }

    public void setLittleCount(int littleCount) {
        this.littleCount = littleCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(unitId);
        dest.writeString(unitName);
        dest.writeInt(listenTimes);
        dest.writeString(items);
        dest.writeInt(subjectCount);
        dest.writeInt(littleCount);

    }
}
