/*
 * Holds one chapter entry (number, title, start and end points, a current position and nested
 * child chapters) and makes the whole tree Parcelable so it can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order. The child list is
 * written with writeTypedList and rebuilt through CREATOR, which recurses into each child.
 */
package com.valnoto.yyb.book.listentext.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListenTextChapterItem implements Parcelable {

    private String chapterNo;
    private String chapterTitle;
    /**
     * Both points start at -1 and currentPosition at 0, and a default-constructed item parcels
     * these values until the setters run.
     */
    private int startPoint = -1;
    private int endPoint = -1;
    private int currentPosition = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts as an empty list, so a new item's getChilds is never null. If setChilds stores null,
     * writeTypedList writes a null marker and createTypedArrayList reads null back.
     */
    private List<ListenTextChapterItem> childs = new ArrayList<ListenTextChapterItem>();

    public static final Parcelable.Creator<ListenTextChapterItem> CREATOR = new Parcelable.Creator<ListenTextChapterItem>() {
        public ListenTextChapterItem createFromParcel(Parcel in) {
            return new ListenTextChapterItem(in);
        }

        public ListenTextChapterItem[] newArray(int size) {
            return new ListenTextChapterItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterNo);
        dest.writeString(chapterTitle);
        dest.writeInt(startPoint);
        dest.writeInt(endPoint);
        dest.writeInt(currentPosition);
        dest.writeTypedList(childs);
    }

    public ListenTextChapterItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    protected ListenTextChapterItem(Parcel in) {
        chapterNo = in.readString();
        chapterTitle = in.readString();
        startPoint = in.readInt();
        endPoint = in.readInt();
        currentPosition = in.readInt();
        // Each child is rebuilt through CREATOR, so nested chapters of any depth survive the round
        // trip.
        childs = in.createTypedArrayList(ListenTextChapterItem.CREATOR);
    }

    public String getChapterNo() {
        return chapterNo;
    }

    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public int getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(int startPoint) {
        this.startPoint = startPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(int endPoint) {
        this.endPoint = endPoint;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Returns the live list, so callers that add to it change this item directly.
     */
    public List<ListenTextChapterItem> getChilds() {
        return childs;
    }

    public void setChilds(List<ListenTextChapterItem> childs) {
        this.childs = childs;
    }
}
