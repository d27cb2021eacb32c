/*
 * Holds one homework entry as shown in a list, with its class, dates, times, status and counts,
 * and lets it travel between Android components as a Parcelable. The parcel constructor and
 * writeToParcel move the fourteen fields declared here in one fixed order, and CREATOR hands each
 * parcel to that constructor. timeTitle stays out of that order, so a copy rebuilt from a parcel
 * has it null and needs setTimeTitle again. Nothing from BaseCallModel is read or written here.
 */
package com.valnoto.yyb.book.homework.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnoto.yyb.framework.server.BaseCallModel;

public class HomeworkListItem extends BaseCallModel implements Parcelable {
    private String id;
    private String createDate;
    private String updateDate;
    private String name;
    private String clazzName;
    /**
     * Both times are parcelled with writeLong and read back unchanged; nothing here checks that
     * endTime comes after publishTime.
     */
    private long publishTime;
    private long endTime;
    private String status;
    private int finishedCount;
    private int studentCount;
    private int subjectCount;
    private String clazzId;
    /**
     * Kept as plain ints rather than booleans and copied as is; this class enforces no range of
     * values.
     */
    private int isClosed;
    private int isPublish;

    // not written to the parcel
    private String timeTitle;

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving or adding a read on
     * one side only shifts every later value, for example a String read where an int was written.
     */
    protected HomeworkListItem(Parcel in) {
        id = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        name = in.readString();
        clazzName = in.readString();
        publishTime = in.readLong();
        endTime = in.readLong();
        status = in.readString();
        finishedCount = in.readInt();
        studentCount = in.readInt();
        subjectCount = in.readInt();
        clazzId = in.readString();
        isClosed = in.readInt();
        isPublish = in.readInt();
    }

    /**
     * Leaves every String field null and every number 0 until the setters fill them.
     */
    public HomeworkListItem() {
    }

    public String getId() {
        return id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getName() {
        return name;
    }

    public String getClazzName() {
        return clazzName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public String getClazzId() {
        return clazzId;
    }

    public int getIsClosed() {
        return isClosed;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setIsClosed(int isClosed) {
        this.isClosed = isClosed;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(name);
        dest.writeString(clazzName);
        dest.writeLong(publishTime);
        dest.writeLong(endTime);
        dest.writeString(status);
        dest.writeInt(finishedCount);
        dest.writeInt(studentCount);
        dest.writeInt(subjectCount);
        dest.writeString(clazzId);
        dest.writeInt(isClosed);
        dest.writeInt(isPublish);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild items, and arrays of
     * items, from a parcel.
     */
    public static final Creator<HomeworkListItem> CREATOR = new Creator<HomeworkListItem>() {
        @Override
        public HomeworkListItem createFromParcel(Parcel in) {
            return new HomeworkListItem(in);
        }

        @Override
        public HomeworkListItem[] newArray(int size) {
            return new HomeworkListItem[size];
        }
    };
}
