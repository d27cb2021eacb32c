/*
 * Extends the shared download record with a display name, file type, cover image address and an
 * orientation flag, and moves them through an Android Parcel after the base class's fields.
 */
package com.valnoto.yyb.book.download.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 列表资源
 */

public class DownLoadItem extends DownLoadPubItem implements Parcelable {


    private String name = "";
    private String fileType = "";
    private String coverImage = "";


    private boolean isHscreen = false;


    public String getCoverImage() {
        return coverImage;
    }

    public String getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }


    public boolean isHscreen() {
        return isHscreen;
    }

    /**
     * Empty or null input is ignored, so the field keeps its previous value, empty at first. Any
     * other value gets the fixed server host prefixed on every call, so only a relative path such
     * as "/c1.png" should be passed.
     */
    public void setCoverImage(String coverImage) {
        if (!TextUtils.isEmpty(coverImage)) {
            this.coverImage = "http://www.edu-server.example:8088" + coverImage;
        }

    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setHscreen(boolean hscreen) {
        isHscreen = hscreen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DownLoadItem() {

    }


    protected DownLoadItem(Parcel in) {
        // Reads the base fields first, then these four in exactly the order writeToParcel writes
        // them. Changing either side alone shifts every later field.
        super(in);
        name = in.readString();
        fileType = in.readString();
        coverImage = in.readString();
        isHscreen = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(fileType);
        dest.writeString(coverImage);
        dest.writeByte((byte) (isHscreen ? 1 : 0));
    }

    public static final Creator<DownLoadItem> CREATOR = new Creator<DownLoadItem>() {
        @Override
        public DownLoadItem createFromParcel(Parcel in) {
            return new DownLoadItem(in);
        }

        @Override
        public DownLoadItem[] newArray(int size) {
            return new DownLoadItem[size];
        }
    };
}
