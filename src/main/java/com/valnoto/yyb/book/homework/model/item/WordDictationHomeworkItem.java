/*
 * Represents a word dictation task in a homework, with its unit, a listen count, a quantity String
 * and a word count. Like the other unit-based items it overrides the BaseHomeworkItem unit
 * accessors to use its own fields. The parcel layout is the base part, then unitId, unitName,
 * listenTimes, quantity and wordCount, read back in the same order by the parcel constructor.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class WordDictationHomeworkItem extends BaseHomeworkItem implements Parcelable {
    private String unitId = "";
    private String unitName = "";
    private int listenTimes = 0;
    /**
     * Has no default, so it is null until setQuantity is called and is written and read back as
     * null.
     */
    private String quantity;
    private int wordCount = 0;


    public WordDictationHomeworkItem() {
    }

    protected WordDictationHomeworkItem(Parcel in) {
        // Base fields are consumed first; the five reads after it must match the writes after
        // super.writeToParcel one for one.
        super(in);
        unitId = in.readString();
        unitName = in.readString();
        listenTimes = in.readInt();
        quantity = in.readString();
        wordCount = in.readInt();
    }

    public static final Creator<WordDictationHomeworkItem> CREATOR = new Creator<WordDictationHomeworkItem>() {
        @Override
        public WordDictationHomeworkItem createFromParcel(Parcel in) {
            return new WordDictationHomeworkItem(in);
        }

        @Override
        public WordDictationHomeworkItem[] newArray(int size) {
            return new WordDictationHomeworkItem[size];
        }
    };

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    public int getListenTimes() {
        return listenTimes;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getWordCount() {
        return wordCount;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setListenTimes(int listenTimes) {
        this.listenTimes = listenTimes;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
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
        dest.writeString(quantity);
        dest.writeInt(wordCount);
    }
}
