/*
 * Holds one group of expand modules, with its name, id, sort value, timestamps and list of
 * ExpandItem, and can travel in a Parcel. The Parcel constructor reads fields in the same order
 * that writeToParcel writes them: id, name, createDate, updateDate, sort, then the item list.
 */
package com.valnoto.yyb.main.expand;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展标题分组
 */
public class ExpandGroupItem implements Parcelable {

    /**
     * Starts empty, so ExpandPresenter's loop sees zero items for a group whose list is never set.
     * The getter hands out this same list object.
     */
    private List<ExpandItem> moduleIist=new ArrayList<ExpandItem>();//模块微课堂列表

    private String createDate;//创建时间
    private String id;//模块微课堂分类ID
    private String name;//微课堂分类名称
    private int sort;//排序
    private String updateDate;//更新时间


    public ExpandGroupItem() {
    }

    protected ExpandGroupItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        sort = in.readInt();
        // Replaces the initial empty list with the one rebuilt through ExpandItem's CREATOR. The
        // order of reads here must match writeToParcel, or later fields receive the wrong values.
        moduleIist = in.createTypedArrayList(ExpandItem.CREATOR);
    }


    public static final Creator<ExpandGroupItem> CREATOR = new Creator<ExpandGroupItem>() {
        @Override
        public ExpandGroupItem createFromParcel(Parcel in) {
            return new ExpandGroupItem(in);
        }

        @Override
        public ExpandGroupItem[] newArray(int size) {
            return new ExpandGroupItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public List<ExpandItem> getModuleIist() {
        return moduleIist;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleIist(List<ExpandItem> moduleIist) {
        this.moduleIist = moduleIist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(createDate);
        parcel.writeString(updateDate);
        parcel.writeInt(sort);
        // Writes each ExpandItem through its own writeToParcel; createTypedArrayList reads them
        // back.
        parcel.writeTypedList(moduleIist);
    }
}
