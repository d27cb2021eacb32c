/*
 * Holds one sentence entry and carries it between Android components as a Parcelable. The setters
 * for the file, image and thumbnail paths turn non-empty server-relative paths into absolute URLs,
 * and the mp3 time setter scales its input. The Parcel constructor and writeToParcel copy fields
 * directly, so a round trip through a Parcel does not transform a value a second time. Day and
 * week have plain setters that callers fill in from the publish date.
 */
package com.valnoto.yyb.main.sentence.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

public class SentenceItem implements Parcelable{
    private String id;
    private String remarks;
    private String createDate;
    private String updateDate;
    private String title;
    private String content;
    private String translate;
    private String usage;

    private String contentSec;
    private String translateSec;
    private String usageSec;

    private String publishDate ;
    private String filePath;
    private String imagePath;
    private String thumbImgpath;
    /**
     * Holds the mp3 time setter's input multiplied by 1000, so 12 is stored as 12000. The parcel
     * copies the stored value unchanged.
     */
    private int mp3Time;
    private int scanCount;

    /**
     * Day of month and weekday label stay at 0 and null until a caller sets them.
     */
    private int day;
    private String week;

    public SentenceItem(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later value.
     */
    protected SentenceItem(Parcel in) {
        id = in.readString();
        remarks = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        title = in.readString();
        content = in.readString();
        translate = in.readString();
        usage = in.readString();
        contentSec = in.readString();
        translateSec = in.readString();
        usageSec = in.readString();
        publishDate = in.readString();
        filePath = in.readString();
        imagePath = in.readString();
        thumbImgpath = in.readString();
        mp3Time = in.readInt();
        scanCount = in.readInt();
        day = in.readInt();
        week = in.readString();
    }

    /**
     * Parcelable requires this so the system can rebuild single items and arrays from a Parcel.
     */
    public static final Creator<SentenceItem> CREATOR = new Creator<SentenceItem>() {
        @Override
        public SentenceItem createFromParcel(Parcel in) {
            return new SentenceItem(in);
        }

        @Override
        public SentenceItem[] newArray(int size) {
            return new SentenceItem[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getContentSec() {
        return contentSec;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getDay() {
        return day;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getMp3Time() {
        return mp3Time;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getScanCount() {
        return scanCount;
    }

    public String getThumbImgpath() {
        return thumbImgpath;
    }

    public String getTitle() {
        return title;
    }

    public String getTranslate() {
        return translate;
    }

    public String getTranslateSec() {
        return translateSec;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsage() {
        return usage;
    }

    public String getUsageSec() {
        return usageSec;
    }

    public String getWeek() {
        return week;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentSec(String contentSec) {
        this.contentSec = contentSec;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Null or empty input leaves the current value unchanged instead of clearing it. Any other
     * path is appended to a fixed server base URL with no separator added, so a path such as
     * /a.mp3 is joined directly onto the base.
     */
    public void setFilePath(String filePath) {
        if(!TextUtils.isEmpty(filePath)) {
            this.filePath = "http://www.app-server.example:8088" + filePath;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Uses the same empty check as setFilePath. Non-empty paths are resolved through
     * CommonUtils.toAbsoluteUrl, and null or empty input keeps the old value.
     */
    public void setImagePath(String imagePath) {
        if(!TextUtils.isEmpty(imagePath)) {
            this.imagePath = CommonUtils.toAbsoluteUrl(imagePath);
        }
    }

    public void setMp3Time(int mp3Time) {
        // The input is scaled on each call, so 12 becomes 12000. The Parcel constructor sets the
        // field directly and does not pass through this setter.
        this.mp3Time = mp3Time * 1000;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setThumbImgpath(String thumbImgpath) {
        if(!TextUtils.isEmpty(thumbImgpath)) {
            this.thumbImgpath = CommonUtils.toAbsoluteUrl(thumbImgpath);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setTranslateSec(String translateSec) {
        this.translateSec = translateSec;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setUsageSec(String usageSec) {
        this.usageSec = usageSec;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special contents to
        // report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are written in one interleaved sequence. It must match the read order
        // in the Parcel constructor field for field.
        dest.writeString(id);
        dest.writeString(remarks);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(translate);
        dest.writeString(usage);
        dest.writeString(contentSec);
        dest.writeString(translateSec);
        dest.writeString(usageSec);
        dest.writeString(publishDate);
        dest.writeString(filePath);
        dest.writeString(imagePath);
        dest.writeString(thumbImgpath);
        dest.writeInt(mp3Time);
        dest.writeInt(scanCount);
        dest.writeInt(day);
        dest.writeString(week);
    }
}
