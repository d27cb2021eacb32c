/*
 * Carries a book and unit heading as a homework item, adding a book id and name to the data kept
 * by BaseHomeworkItem. Parceling writes the base part first and these two Strings after it, and
 * the parcel constructor reads them back in that order.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkTitleItem extends BaseHomeworkItem implements Parcelable {
    /**
     * super(in) must run first so the base fields are consumed before the two book Strings; the
     * empty-string initializers then get overwritten by what the parcel holds.
     */
    protected HomeworkTitleItem(Parcel in) {
        super(in);
        bookId = in.readString();
        bookName = in.readString();
    }

    public static final Creator<HomeworkTitleItem> CREATOR = new Creator<HomeworkTitleItem>() {
        @Override
        public HomeworkTitleItem createFromParcel(Parcel dest) {
            return new HomeworkTitleItem(dest);
        }

        @Override
        public HomeworkTitleItem[] newArray(int size) {
            return new HomeworkTitleItem[size];
        }
    };

    private String bookId = "";
    private String bookName = "";

    /**
     * Arguments come as bookId, unitId, bookName, unitName, name, so ids and names alternate;
     * swapping two Strings compiles without complaint.
     */
    public HomeworkTitleItem(String bookId, String unitId, String bookName, String unitName, String name) {
        setBookId(bookId);
        setBookName(bookName);
        setUnitId(unitId);
        setUnitName(unitName);
        setName(name);
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);

        dest.writeString(bookId);
        dest.writeString(bookName);
    }
}
