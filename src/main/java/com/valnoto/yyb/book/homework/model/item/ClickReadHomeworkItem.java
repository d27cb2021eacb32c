/*
 * A Parcelable click-read homework entry that adds a page range, a resource id, a listen count,
 * page indexes, a path and a count to the base item. It redeclares unitId and unitName and
 * overrides their getters and setters, so those accessors only touch its own copies. The base
 * class's copies are still parcelled first through super, followed by this class's fields.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ClickReadHomeworkItem extends BaseHomeworkItem implements Parcelable {
    /**
     * chapterPage and resourceId have no default and stay null until set; the other strings start
     * as "".
     */
    private String chapterPage;//页码段
    private String resourceId;
    /**
     * This field hides the base field of the same name. setUnitId here leaves the base copy
     * unchanged, and that base copy is what super.writeToParcel writes.
     */
    private String unitId = "";
    private String unitName = "";
    /**
     * Both listenTimes and count start at 0 when not set.
     */
    private int listenTimes = 0;
    private String pageIndexs = "";//页码索引
    private String path = "";
    private int count;

    public ClickReadHomeworkItem() {
    }

    /**
     * Base fields come first through super, then these eight in exactly the order writeToParcel
     * writes them. Moving or adding a field in only one of the two shifts every later read.
     */
    protected ClickReadHomeworkItem(Parcel in) {
        super(in);
        this.unitId = in.readString();
        this.unitName = in.readString();
        this.listenTimes = in.readInt();
        this.pageIndexs = in.readString();
        this.path = in.readString();
        this.count = in.readInt();
        this.chapterPage = in.readString();
        this.resourceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four base fields first, which the Parcel constructor's super(in) consumes
        // before reading the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.unitId);
        dest.writeString(this.unitName);
        dest.writeInt(this.listenTimes);
        dest.writeString(this.pageIndexs);
        dest.writeString(this.path);
        dest.writeInt(this.count);
        dest.writeString(this.chapterPage);
        dest.writeString(this.resourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChapterPage() {
        return chapterPage;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Returns this class's hidden copy, not the base field, even when the item is used through a
     * BaseHomeworkItem reference.
     */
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

    public String getPageIndexs() {
        return pageIndexs;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setListenTimes(int listenTimes) {
        this.listenTimes = listenTimes;
    }

    public void setPageIndexs(String pageIndexs) {
        this.pageIndexs = pageIndexs;
    }

    public void setChapterPage(String chapterPage) {
        this.chapterPage = chapterPage;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Creates items through this class's Parcel constructor, so both the base fields and the
     * click-read fields are restored.
     */
    public static final Creator<ClickReadHomeworkItem> CREATOR = new Creator<ClickReadHomeworkItem>() {
        @Override
        public ClickReadHomeworkItem createFromParcel(Parcel source) {
            return new ClickReadHomeworkItem(source);
        }

        @Override
        public ClickReadHomeworkItem[] newArray(int size) {
            return new ClickReadHomeworkItem[size];
        }
    };
}
